/*
 * Help and store screen built on CheckoutActivity. It supplies a StorePagerAdapter with five tab
 * titles and the full-version price, plus the app name and share texts, all from string resources.
 * When the full version is granted, the full library file in app-private storage replaces the
 * basic one. Any failure is reported in a message dialog.
 */
package com.valmetro.soundparty.android;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentPagerAdapter;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.shared.MessageDialog;
import com.valmetro.soundparty.android.shared.VersionInfo;
import com.valmetro.soundparty.android.shared.help.CheckoutActivity;
import com.valmetro.soundparty.android.store.StorePagerAdapter;

import java.io.File;
import java.io.IOException;

public class HelpActivity extends CheckoutActivity implements MessageDialog.FragmentHost {

    /**
     * Replaces the Basic library file with the Full library file, if there is one.
     */
    private void renameFullLibrary(Context context) throws IOException {
        // Both names resolve in app-private file storage; when Default.library_FULL does not
        // exist, the method does nothing.
        File fullSource = context.getFileStreamPath("Default.library_FULL");
        if (fullSource.exists()) {
            File basicTarget = context.getFileStreamPath("Default.library");
            // An existing basic file is removed before the rename. If the delete fails, an
            // IOException stops the method and both files stay as they were.
            if (basicTarget.exists()) {
                boolean deleted = context.deleteFile("Default.library");
                if (!deleted) {
                    throw new IOException("Could not delete Basic library file.");
                }
            }
            // A failed rename also throws, and its message ends up in the dialog shown by
            // onFullVersionGranted.
            boolean renamed = fullSource.renameTo(basicTarget);
            if (!renamed) {
                throw new IOException("Could not rename Full library source file.");
            }
        }
    }

    /**
     * Creates the pager adapter with the tab titles and the full version price from the string resources.
     *
     * @return the adapter for the View Pager
     */
    @Override
    public FragmentPagerAdapter getPagerAdapter () {
        // Page titles are set in tab order 0 to 4, after the price.
        StorePagerAdapter pager = new StorePagerAdapter(getSupportFragmentManager());
        pager.setFullVersionPrice(getString(R.string.full_version_price));
        Resources resources = getResources();
        pager.setPageTitle0(resources.getString(R.string.version));
        pager.setPageTitle1(resources.getString(R.string.faq));
        pager.setPageTitle2(resources.getString(R.string.sharing));
        pager.setPageTitle3(resources.getString(R.string.features));
        pager.setPageTitle4(resources.getString(R.string.about));
        return pager;
    }

    /**
     * Base64-encoded public key of the billing service.
     */
    @Override
    public String getBase64PublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override
    protected VersionInfo.VersionProvider getAnalyticsScreen() {
        return VersionConfig.INSTANCE;
    }

    /**
     * Renames Default.library_FULL to Default.library; shows an error dialog if that fails.
     */
    @Override
    public void onFullVersionGranted() {
        try {
            renameFullLibrary(this);
        } catch (IOException e) {
            // The exception message is appended in brackets after a blank line, below the
            // install-failure text.
            MessageDialog.show(this, getString(R.string.upgrade_failed), getString(R.string.could_not_install_full_version) +
                    "\n\n[" + e.getMessage() + "]");
            e.printStackTrace();
        }
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getShareText() {
        return getString(R.string.share_app_text);
    }

    @Override
    public String getShareSubject() {
        return getString(R.string.share_app_subject);
    }

}
