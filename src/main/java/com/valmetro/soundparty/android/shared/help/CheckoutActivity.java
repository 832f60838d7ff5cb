/*
 * Runs the help and store screen: it applies the saved theme, fills the pager with the subclass's
 * adapter, and connects to the billing service within onCreate. The connection outcome is kept and
 * pushed to whichever purchase view registers through setPurchaseGui, which also learns whether
 * the edition is already full. A successful connection and a purchase both end in
 * grantFullVersionIfOwned, which checks the owned purchases and, for a basic edition, saves the
 * full version and tells the subclass.
 */
package com.valmetro.soundparty.android.shared.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.valmetro.soundparty.android.shared.MessageDialog;
import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.android.shared.VersionInfo;
import com.valmetro.soundparty.android.shared.billing.IabHelper;
import com.valmetro.soundparty.android.shared.billing.IabResult;
import com.valmetro.soundparty.android.shared.theme.ThemeManager;

/**
 * The help and store screen: the subclass's pages in a ViewPager with their titles, purchases
 * through the billing service, and a share action for the app.
 */
public abstract class CheckoutActivity extends AppCompatActivity
        implements HelpVersionFragment.PurchaseHost, MessageDialog.FragmentHost {

    private static final String FULL_VERSION_SKU = "full_version";

    private String themeName;
    private IabHelper iabHelper;
    /**
     * Set from the setup result in onCreate and kept, so a purchase view that registers later
     * still gets the current state.
     */
    private ConnectionState connectionState = ConnectionState.CONNECTING;
    /**
     * Begins as PurchaseGui.NULL, so the push in onCreate, which can come before any view
     * registers, is not a call on null.
     */
    private PurchaseGui purchaseGui = PurchaseGui.NULL;

    public abstract FragmentPagerAdapter getPagerAdapter();

    public abstract String getBase64PublicKey();

    protected abstract VersionInfo.VersionProvider getAnalyticsScreen();

    /** Called once the billing service reports the full version as bought and it is saved. */
    public abstract void onFullVersionGranted();

    public abstract String getAppName();

    public abstract String getShareText();

    public abstract String getShareSubject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeName = ThemeManager.INSTANCE.applyTheme(this);
        setContentView(R.layout.activity_checkout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Initialized before billing setup, because grantFullVersionIfOwned reads isBasic.
        VersionInfo.INSTANCE.initialize(this, getAnalyticsScreen());
        ViewPager pager = (ViewPager) findViewById(R.id.checkout_pager);
        pager.setAdapter(getPagerAdapter());

        // Connect to the billing service; a full version it reports as owned is granted here.
        iabHelper = new IabHelper(getBase64PublicKey());
        IabResult result = iabHelper.startSetup();
        // Only success and failure are told apart; any response other than OK gives ERROR.
        setConnectionState(result.isSuccess() ? ConnectionState.CONNECTED : ConnectionState.ERROR);
        if (result.isSuccess()) {
            grantFullVersionIfOwned();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeManager.INSTANCE.recreateIfChanged(this, themeName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.checkout_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.checkout_share) {
            shareApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        startActivity(Intent.createChooser(intent, getString(R.string.checkout_share_using, getAppName())));
    }

    @Override
    public void setPurchaseGui(PurchaseGui purchaseGui) {
        // Brings a newly registered view up to date at once, since the connection state and the
        // edition may have been set before it existed.
        this.purchaseGui = purchaseGui;
        purchaseGui.setConnectionState(connectionState);
        purchaseGui.setFullVersion(!VersionInfo.INSTANCE.isBasic());
    }

    @Override
    public void purchase(String sku) {
        IabResult result = iabHelper.launchPurchaseFlow(sku);
        // On failure the dialog puts the helper's message in brackets under the general text, and
        // nothing is granted.
        if (result.isFailure()) {
            MessageDialog.show(this, getString(R.string.checkout_purchase_failed_title),
                    getString(R.string.checkout_purchase_failed) + "\n\n[" + result.getMessage() + "]");
            return;
        }
        MessageDialog.show(this, getString(R.string.checkout_purchase_thanks));
        // A reported success is checked again against the owned purchases before anything is
        // granted.
        grantFullVersionIfOwned();
    }

    private void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
        purchaseGui.setConnectionState(connectionState);
    }

    // Saves and grants the full version, while the edition is basic and the billing service
    // reports the full version among the purchases owned.
    private void grantFullVersionIfOwned() {
        // isBasic is tested first, so once the full version is saved the inventory is not queried
        // and the grant steps don't repeat.
        if (VersionInfo.INSTANCE.isBasic() && iabHelper.queryInventory().hasPurchase(FULL_VERSION_SKU)) {
            VersionInfo.INSTANCE.saveFullVersion(this);
            // Reinitialized after saving so that isBasic reports the full edition before the
            // subclass and the view are told.
            VersionInfo.INSTANCE.initialize(this, getAnalyticsScreen());
            onFullVersionGranted();
            purchaseGui.setFullVersion(true);
        }
    }
}
