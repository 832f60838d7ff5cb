/*
 * Drives HelpActivity, opened from the main screen's help action, through its ViewPager of HTML
 * pages, its purchase button backed by BillingService, its share menu item and its theme-dependent
 * style sheet. Tests read page HTML from Robolectric's WebView shadow and read dialogs through the
 * UserSteps helpers. tearDown resets the static paid flag and the VersionInfo and MidiPlayer
 * singletons, because these outlive each test. Without that reset, a paid purchase would leave
 * later tests on the full version.
 */
package com.valmetro.soundparty.android;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.android.shared.VersionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.valmetro.soundparty.android.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-22: the help and store screen, opened from the main screen's action bar. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Set by openHelp; each test must call openHelp after any preference or billing setup and
     * before the other helpers use this field.
     */
    private HelpActivity help;

    @After
    public void tearDown() {
        // The basic version is saved before initialize, so the singleton reloads the basic state
        // rather than the full version a paid test granted.
        BillingService.setPaid(false);
        Context context = RuntimeEnvironment.getApplication();
        VersionInfo.INSTANCE.saveBasicVersion(context);
        VersionInfo.INSTANCE.initialize(context, VersionConfig.INSTANCE);
        MidiPlayer.INSTANCE.destroy();
    }

    private void openHelp() {
        help = open(launchMain().get(), R.id.action_help, HelpActivity.class).get();
    }

    private ViewPager pager() {
        return (ViewPager) help.findViewById(R.id.checkout_pager);
    }

    private String text(int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    /** Shows page `index` and returns the HTML its WebView loaded. */
    private String page(int index) {
        // idle lets the pager attach the fragment for the new current item before it is looked up
        // by tag.
        pager().setCurrentItem(index);
        idle();
        // A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // fragment is found from the pager id and the index just shown.
        Fragment page = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.checkout_pager + ":" + index);
        // getLastLoadDataWithBaseURL records only loadDataWithBaseURL calls, so the page must load
        // its HTML that way for this to return it.
        return shadowOf((WebView) page.getView()).getLastLoadDataWithBaseURL().data;
    }

    private void purchase() {
        help.findViewById(R.id.purchaseButton).performClick();
        idle();
    }

    @Test
    public void opensWithFiveTitledPagesAndTheVersionPage() {
        openHelp();
        List<String> titles = Arrays.asList("Version", "FAQ", "Sharing", "Features", "About");
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), pager().getAdapter().getPageTitle(i));
        }
        assertEquals(5, pager().getAdapter().getCount());
        assertEquals("Basic Version", text(R.id.versionTextView));
        assertEquals("Release 1.0", text(R.id.releaseTextView));
        Spinner options = (Spinner) help.findViewById(R.id.purchaseSpinner);
        // Four purchase options are offered; only the first and the last labels are checked.
        assertEquals(4, options.getCount());
        assertEquals("Full version $2.99", options.getItemAtPosition(0).toString());
        assertEquals("Donate $5", options.getItemAtPosition(3).toString());
        // Connected to the billing service: no connection notice, the button can be pressed.
        assertEquals(View.GONE, help.findViewById(R.id.connection_status_text_view).getVisibility());
        assertTrue(help.findViewById(R.id.purchaseButton).isEnabled());
        assertTrue(page(1).contains("<h1>Frequently asked questions</h1>"));
        // Under the default theme the FAQ links styles.css; the dark-theme test expects
        // styles_dark.css instead.
        assertTrue(page(1).contains("href=\"styles.css\""));
        assertTrue(page(2).contains("<h1>Sharing songs</h1>"));
        assertTrue(page(3).contains("<h1>Features</h1>"));
        assertTrue(page(4).contains("<h1>About</h1>"));
    }

    @Test
    public void aPurchaseThatTheServiceRefusesLeavesTheBasicEdition() {
        openHelp();
        purchase();
        AlertDialog dialog = dialog();
        // The title view is looked up by the appcompat alertTitle id, because AlertDialog has no
        // getter for its title text.
        assertEquals("Purchase not completed", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(message(dialog).startsWith(help.getString(R.string.checkout_purchase_failed)));
        // After the failure text, the message names the product id full_version.
        assertTrue(message(dialog).contains("full_version"));
        assertTrue(VersionInfo.INSTANCE.isBasic());
        assertEquals("Basic Version", text(R.id.versionTextView));
        // A refused purchase leaves Default.library_FULL in the app's files; the paid test checks
        // that it is gone after a purchase goes through.
        assertTrue(help.getFileStreamPath("Default.library_FULL").exists());
    }

    @Test
    public void aPaidServiceGrantsTheFullVersionAndItsLibrary() throws Exception {
        // The paid flag is set before the activity opens, so the purchase button's request
        // succeeds.
        BillingService.setPaid(true);
        openHelp();
        purchase();
        assertEquals(help.getString(R.string.checkout_purchase_thanks), message(dialog()));
        assertFalse(VersionInfo.INSTANCE.isBasic());
        assertEquals("Full Version", text(R.id.versionTextView));
        // After the purchase the _FULL file is gone and Default.library matches the bundled
        // xml/Default.library_FULL asset byte for byte.
        assertFalse(help.getFileStreamPath("Default.library_FULL").exists());
        try (InputStream full = help.getAssets().open("xml/Default.library_FULL")) {
            assertArrayEquals(full.readAllBytes(), Files.readAllBytes(help.getFileStreamPath("Default.library").toPath()));
        }
    }

    @Test
    public void theFaqPageTakesTheDarkStyleSheetUnderADarkTheme() {
        // The theme is written before openHelp, so the activity starts with the dark theme already
        // set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("theme", "DarkGrayTheme").commit();
        openHelp();
        String faq = page(1);
        assertTrue(faq.contains("<h1>Frequently asked questions</h1>"));
        assertTrue(faq.contains("href=\"styles_dark.css\""));
    }

    @Test
    public void sharesTheApp() {
        openHelp();
        shadowOf(help).clickMenuItem(R.id.checkout_share);
        // Robolectric records started activities instead of launching them, so the share chooser
        // intent is read from the shadow.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Soundparty using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, which carries the share
        // subject and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(help.getString(R.string.share_app_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(help.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
