/*
 * Builds a settings screen from a preference XML supplied by the subclass and wires two entries in
 * it: a theme entry and an opinion entry. The theme entry's summary shows a label for the stored
 * theme string, and a click opens a ThemePickerDialog with this fragment as its ThemeListener. A
 * pick therefore returns to onThemeSelected, which saves the theme under the same key read in
 * onCreate and recreates the activity. The opinion entry starts a chain of dialogs. An enjoyment
 * question leads either to a rating prompt that opens the Play Store or to a feedback prompt that
 * opens an email composer, with a toast if neither can be launched. The picker is kept between
 * clicks and released in onPause.
 */
package com.valmetro.soundparty.android.shared.theme;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.android.shared.VersionInfo;

/**
 * Basic class describing a {@link PreferenceFragmentCompat} to manage app settings.
 * This class should normally be subclassed to customize an application's settings.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat implements ThemeListener {

    /**
     * Created lazily on the first click of the theme preference and reused afterwards; released
     * and cleared in onPause() so it does not outlive the fragment.
     */
    private ThemePickerDialog themeDialog = null;

    /**
     * Get the resource id of the preferences XML shown by this fragment.
     * @return the resource id of the preferences XML.
     */
    public abstract int getPreferenceResource();

    /**
     * Get the name of the application.
     * @return the name of the application.
     */
    public abstract String getAppName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Displays the preference configurations stored in xml.
        addPreferencesFromResource(getPreferenceResource());

        // Configures the theme and opinion preferences
        Resources res = getResources();
        // The theme and opinion keys must exist in the XML loaded just above, or findPreference() finds no
        // preference and the calls below fail.
        Preference preference = findPreference(getString(R.string.theme_key));
        // Uses the same key and default as ThemePickerDialog.show(), so this summary and the radio
        // button checked in the picker agree on which theme is current.
        String preferencesKey = res.getString(R.string.theme_key);
        String defaultColor = res.getString(R.string.theme_default_value);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String preferencesValue = sharedPrefs.getString(preferencesKey, defaultColor);
        // A stored value that matches none of the ThemeManager constants gets the "unknown" label
        // rather than failing.
        preference.setSummary(getThemeLabel(preferencesValue));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Created only once and then reused. The fragment is passed as the listener, so a
                // tap in the picker calls onThemeSelected below.
                if (themeDialog == null) themeDialog = new ThemePickerDialog(BaseSettingsFragment.this.getActivity(), BaseSettingsFragment.this);
                // Each show() inflates a fresh layout and reads the saved theme again, so the
                // checked radio button reflects the latest choice.
                themeDialog.show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        preference = findPreference(getString(R.string.opinion_key));
        // Title is built at runtime because the app name comes from the subclass.
        preference.setTitle(getString(R.string.tell_us_what_you_think_of) + " " + getAppName());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showEnjoymentDialog();
                return true;
            }
        });

    }

    /**
     * Left empty because the preference XML is loaded in onCreate(Bundle) instead.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
    }

    /**
     * First step of the opinion chain. "Yes" leads to the rating prompt and "not really" leads to
     * the feedback prompt. Because the dialog is cancelable, back or an outside tap closes it with
     * no follow-up.
     */
    private void showEnjoymentDialog() {

        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.enjoying) + " " + getAppName() + "?");
        dialog.setPositiveButton(R.string.yes_exclamation, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRateAppDialog();

            }

        });
        dialog.setNeutralButton(R.string.not_really, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFeedbackDialog();

            }

        });

        dialog.show();

    }

    private void showRateAppDialog() {

        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        dialog.setMessage(R.string.how_about_a_rating);
        dialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built from the running package name, so the store link points at this app's own
                // listing.
                Uri url = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent market = new Intent(Intent.ACTION_VIEW, url);
                // The toast below is reached both when no activity resolves the intent and when
                // starting it throws. The return skips the toast only after a successful start.
                if (market.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        startActivity(market);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // do nothing
                    }
                }
                Toast.makeText(getContext(), R.string.unable_to_view_play_store, Toast.LENGTH_SHORT).show();

            }

        });
        // The listener is empty, so this button only closes the dialog.
        dialog.setNeutralButton(R.string.no_comma_thanks,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });

        dialog.show();

    }

    private void showFeedbackDialog() {

        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        dialog.setMessage(R.string.would_you_mind_giving_feedback);
        dialog.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_SENDTO with "mailto:" data limits the chooser to email apps, and the
                // recipient goes in through EXTRA_EMAIL.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.opinion_email_address)});
                // The subject is the app name, the version name and then "Basic" or "Full", all
                // separated by spaces.
                String subject = getAppName() + " " + VersionInfo.INSTANCE.getVersionName(getContext()) + " ";
                if (VersionInfo.INSTANCE.isBasic()) {
                    subject += "Basic";
                } else {
                    subject += "Full";
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Same pattern as the store link: show the toast unless the composer actually
                // started.
                if (emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        startActivity(emailIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // do nothing
                    }
                }
                Toast.makeText(getContext(), R.string.unable_to_create_email, Toast.LENGTH_SHORT).show();

            }

        });
        dialog.setNeutralButton(R.string.no_comma_thanks,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });

        dialog.show();

    }

    /**
     * Compares the value against each ThemeManager constant in turn and returns the matching
     * label. For example, "OrangeTheme" gives R.string.orange, and any other string gives
     * R.string.unknown.
     */
    private String getThemeLabel(String preferencesValue) {
        return getString(preferencesValue.equals(ThemeManager.RED_THEME)
                ? R.string.red
                : preferencesValue.equals(ThemeManager.GREEN_THEME)
                ? R.string.green
                : preferencesValue.equals(ThemeManager.BLUE_THEME)
                ? R.string.blue
                : preferencesValue.equals(ThemeManager.ORANGE_THEME)
                ? R.string.orange
                : preferencesValue.equals(ThemeManager.DEEP_PURPLE_THEME)
                ? R.string.deep_purple
                : preferencesValue.equals(ThemeManager.BROWN_THEME)
                ? R.string.brown
                : preferencesValue.equals(ThemeManager.BLUE_GRAY_THEME)
                ? R.string.blue_gray
                : preferencesValue.equals(ThemeManager.GRAY_THEME)
                ? R.string.gray
                : preferencesValue.equals(ThemeManager.DARK_GRAY_THEME)
                ? R.string.dark_gray
                : preferencesValue.equals(ThemeManager.TRUE_BLACK_THEME)
                ? R.string.true_black
                : R.string.unknown
        );
    }

    /**
     * Called by ThemePickerDialog after it dismisses itself.
     */
    @Override
    public void onThemeSelected(String theme) {
        String colorKey = getString(R.string.theme_key);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(colorKey, theme);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background. The recreated activity therefore already reads the new theme.
        editor.apply();
        // Recreating rebuilds the activity and this fragment, so onCreate runs again and refreshes
        // the theme summary.
        getActivity().recreate();
    }

    @Override
    public void onPause() {
        // release() drops the picker's click listeners, empties its lists and dismisses it.
        // Clearing the field makes the next click build a new picker.
        super.onPause();
        if (themeDialog != null) {
            themeDialog.release();
            themeDialog = null;
        }
    }

}
