/*
 * Shows a dialog offering ten themes, each as a radio button and an image button, with the radio
 * button of the saved theme checked. A tap on either control of a theme is reported to a
 * ThemeListener. show() reads the saved theme, inflates the layout, collects the controls into two
 * lists and registers this object as their click handler. onClick maps the clicked view id to a
 * ThemeManager theme name, dismisses the dialog and passes the name to the listener. The class
 * only reports the choice and does not save it. release() undoes the registration, empties the
 * lists and dismisses the dialog, for use when the owner pauses.
 */
package com.valmetro.soundparty.android.shared.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.valmetro.soundparty.android.shared.R;

import java.util.ArrayList;
import java.util.List;

public class ThemePickerDialog implements View.OnClickListener {

    /**
     * Used for preferences, string resources, the layout inflater and the dialog builder.
     */
    private final Activity activity;
    /**
     * Receives the chosen theme name. In BaseSettingsFragment this is the fragment itself, which
     * saves the name and recreates the activity.
     */
    private final ThemeListener listener;
    /**
     * Filled by show() in theme order from red to true black, with capacity for the ten themes.
     * Emptied by release().
     */
    private final List<RadioButton> radioButtons;
    private final List<ImageButton> themeButtons;

    /**
     * Stays null until show() runs. onClick dismisses it, and clicks can only come from views
     * inside the shown dialog.
     */
    private Dialog dialog;

    public ThemePickerDialog(Activity activity, ThemeListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.radioButtons = new ArrayList<RadioButton>(10);
        this.themeButtons = new ArrayList<ImageButton>(10);
        this.dialog = null;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // Uses the same key and default as BaseSettingsFragment, so the checked button matches the
        // summary there.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String preferencesKey = activity.getString(R.string.theme_key);
        String defaultColor = activity.getString(R.string.theme_default_value);
        String preferencesValue = sharedPrefs.getString(preferencesKey, defaultColor);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, which is why the InflateParams lint warning is suppressed. The
        // builder attaches the view through setView below.
        View schemeList = inflater.inflate(R.layout.dialog_theme, null);
        RadioButton radioButton = (RadioButton) schemeList.findViewById(R.id.redRadioButton);
        // Checked only when the saved value equals this theme's constant. If the saved value
        // matches no constant, no radio button is checked.
        radioButton.setChecked(preferencesValue.equals(ThemeManager.RED_THEME));
        radioButtons.add(radioButton);
        ImageButton button = (ImageButton) schemeList.findViewById(R.id.redButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.greenRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.GREEN_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.greenButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.blueRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.BLUE_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.blueButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.orangeRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.ORANGE_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.orangeButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.deepPurpleRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.DEEP_PURPLE_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.deepPurpleButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.brownRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.BROWN_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.brownButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.blueGrayRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.BLUE_GRAY_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.blueGrayButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.grayRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.GRAY_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.grayButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.darkGrayRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.DARK_GRAY_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.darkGrayButton);
        themeButtons.add(button);
        radioButton = (RadioButton) schemeList.findViewById(R.id.trueBlackRadioButton);
        radioButton.setChecked(preferencesValue.equals(ThemeManager.TRUE_BLACK_THEME));
        radioButtons.add(radioButton);
        button = (ImageButton) schemeList.findViewById(R.id.trueBlackButton);
        themeButtons.add(button);

        // Both kinds of control share one handler, and onClick tells them apart by view id.
        for (RadioButton rb : radioButtons) {
            rb.setOnClickListener(this);
        }

        for (ImageButton ib : themeButtons) {
            ib.setOnClickListener(this);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.theme);
        builder.setView(schemeList);
        // The empty listener means Cancel only closes the dialog. Back or an outside tap also
        // closes it because it is cancelable, and in either case the listener is not called.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {}

                });

        // Kept so that onClick and release() can dismiss it.
        this.dialog = builder.create();
        this.dialog.show();

    }

    /**
     * Safe to call before show(), because the dialog is null-checked and the lists are then empty.
     */
    public void release() {
        for (RadioButton rb : radioButtons) {
            rb.setOnClickListener(null);
        }
        radioButtons.clear();
        for (ImageButton ib : themeButtons) {
            ib.setOnClickListener(null);
        }
        themeButtons.clear();
        // Dismisses only the most recently created dialog.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Matches the id of either the radio button or the image button of a theme. For example, a
        // tap on R.id.orangeButton dismisses the dialog and calls onThemeSelected("OrangeTheme").
        // An id outside these pairs does nothing.
        int buttonId = view.getId();
        if (buttonId == R.id.redRadioButton || buttonId == R.id.redButton) {
            // The dialog is dismissed before the listener runs, since the listener in
            // BaseSettingsFragment recreates the activity that owns this dialog.
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.RED_THEME);
        } else if (buttonId == R.id.greenRadioButton || buttonId == R.id.greenButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.GREEN_THEME);
        } else if (buttonId == R.id.blueRadioButton || buttonId == R.id.blueButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.BLUE_THEME);
        } else if (buttonId == R.id.orangeRadioButton|| buttonId == R.id.orangeButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.ORANGE_THEME);
        } else if (buttonId == R.id.deepPurpleRadioButton || buttonId == R.id.deepPurpleButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.DEEP_PURPLE_THEME);
        } else if (buttonId == R.id.brownRadioButton || buttonId == R.id.brownButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.BROWN_THEME);
        } else if (buttonId == R.id.blueGrayRadioButton || buttonId == R.id.blueGrayButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.BLUE_GRAY_THEME);
        } else if (buttonId == R.id.grayRadioButton || buttonId == R.id.grayButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.GRAY_THEME);
        } else if (buttonId == R.id.darkGrayRadioButton || buttonId == R.id.darkGrayButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.DARK_GRAY_THEME);
        } else if (buttonId == R.id.trueBlackRadioButton || buttonId == R.id.trueBlackButton) {
            dialog.dismiss();
            listener.onThemeSelected(ThemeManager.TRUE_BLACK_THEME);
        }

    }

}
