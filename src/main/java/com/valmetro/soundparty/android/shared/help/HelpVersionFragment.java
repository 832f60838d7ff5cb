package com.valmetro.soundparty.android.shared.help;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.android.shared.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class HelpVersionFragment extends Fragment implements PurchaseGui {
    // The fragment host Activity must implement this interface.
    public interface PurchaseHost {
        void setPurchaseGui(PurchaseGui purchaseGui);
        void purchase(String sku);
    }
    private PurchaseHost    host;

    // Need to keep reference to Text View and Spinner, so app can change the label properties later.
    private TextView        versionText;
    private TextView        releaseText;
    private Spinner         purchaseSpinner;
    private Button          purchaseButton;

    // This method is called when the fragment is first attached to its Activity, to give the
    // fragment a chance to do some setup.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PurchaseHost)) throw new RuntimeException(getClass().getSimpleName() +
                " host Activity must implement interface " + PurchaseHost.class.getName());
        host = (PurchaseHost) context;
    }

    // Creates the fragment's GUI and returns it to the host Activity.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;

        // Create the Fragment's GUI, from predefined resource layout.
        result = inflater.inflate(R.layout.fragment_help_version, container, false/*attachToRoot*/);
        versionText     = (TextView) result.findViewById(R.id.versionTextView);
        releaseText     = (TextView) result.findViewById(R.id.releaseTextView);
        purchaseSpinner = (Spinner) result.findViewById(R.id.purchaseSpinner);
        purchaseButton  = (Button) result.findViewById(R.id.purchaseButton);

        // Set up button in response to a simple user-click.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { HelpVersionFragment.this.purchase(); }
        });
        purchaseButton.setEnabled(false);
        return result;
    }

    // Asks the host to start the purchase flow for the selected option.
    private void purchase() {
        log("************** purchase()");
        String sku = ((PurchaseOption) purchaseSpinner.getSelectedItem()).getSku();
        log("Launching purchase flow for sku \"" + sku + "\".");
        host.purchase(sku);
    }

    @Override
    public void setConnectionState(ConnectionState connectionState) {
        TextView didconnectionStatusText;
        View fv = getView(); // Works, from within a Fragment

        if (fv != null) {
            didconnectionStatusText = (TextView) fv.findViewById(R.id.connection_status_text_view);
            switch (connectionState) {
                case CONNECTING:
                    didconnectionStatusText.setVisibility(View.VISIBLE);
                    didconnectionStatusText.setText(getText(R.string.connecting_to_google_billing_service));
                    purchaseButton.setEnabled(false);
                    break;
                case CONNECTED:
                    didconnectionStatusText.setVisibility(View.GONE);
                    purchaseButton.setEnabled(true);
                    break;
                case DISCONNECTED:
                    didconnectionStatusText.setVisibility(View.VISIBLE);
                    didconnectionStatusText.setText(getText(R.string.disconnected_from_google_billing_service));
                    purchaseButton.setEnabled(false);
                    break;
                case ERROR:
                    didconnectionStatusText.setVisibility(View.VISIBLE);
                    didconnectionStatusText.setText(getText(R.string.unable_to_connect_to_google_billing_service));
                    purchaseButton.setEnabled(false);
            }
        }
    }

    @Override
    public void setFullVersion(boolean isApplicationFullVersion) {
        // Show different app version and purchase opportunities.
        String versionDescription  = getString(isApplicationFullVersion ? R.string.full : R.string.basic) + " " + getString(R.string.version);
        versionText.setText(versionDescription);
        releaseText.setText(getString(R.string.release) + " " + VersionInfo.INSTANCE.getVersionName(getContext()));

        // Show available products to purchase.
        List<PurchaseOption> purchaseOptionsSpinnerArray = new ArrayList<>();

        Resources res = getResources();

        // The full version is only offered while the basic version is in use.
        if (!isApplicationFullVersion) {
            String fullVersionPrice = getArguments().getString("FULL_VERSION_PRICE");
            String price = res.getString(R.string.full_version) + " " + fullVersionPrice;
            purchaseOptionsSpinnerArray.add(new PurchaseOption(price, "full_version"));
        }
        purchaseOptionsSpinnerArray.add(new PurchaseOption(res.getString(R.string.donate_one_dollar), "one_dollar_donation"));
        purchaseOptionsSpinnerArray.add(new PurchaseOption(res.getString(R.string.donate_three_dollars), "three_dollar_donation"));
        purchaseOptionsSpinnerArray.add(new PurchaseOption(res.getString(R.string.donate_five_dollars), "five_dollar_donation"));

        ArrayAdapter<PurchaseOption> purchaseOptionsSpinnerAdapter = new ArrayAdapter<>((Context) host,
                android.R.layout.simple_spinner_item, purchaseOptionsSpinnerArray);
        purchaseOptionsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        purchaseSpinner.setAdapter(purchaseOptionsSpinnerAdapter);
        if (isApplicationFullVersion) purchaseSpinner.setSelection(2/*index*/);
    }

    public void log(final String message) {
    }

	// While the fragment is resumed it is registered with the host as the purchase GUI;
	// when paused, the host gets the no-op GUI instead.
	@Override
	public void onResume() {
		super.onResume();
        log("************** setPurchaseGUI(HelpVersionFragment)");
        host.setPurchaseGui(this);
	}
	@Override
	public void onPause() {
        super.onPause();
        log("************** setPurchaseGUI(PurchaseGui.NULL)");
        host.setPurchaseGui(PurchaseGui.NULL);
	}
}
