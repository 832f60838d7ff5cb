package com.valmetro.soundparty.android.shared.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valmetro.soundparty.android.shared.R;

/**
 * This class allows you to apply and adjust the theme used by your app.
 */
public class ThemeManager {

    /**
     * Shared instance; the class holds no state, so one instance suffices.
     */
    public static final ThemeManager INSTANCE = new ThemeManager();
    /**
     * These strings are what gets stored in preferences and must match the values the settings
     * screen writes.
     */
    public static final String RED_THEME = "RedTheme";
    public static final String GREEN_THEME = "GreenTheme";
    public static final String BLUE_THEME = "BlueTheme";
    public static final String ORANGE_THEME = "OrangeTheme";
    public static final String DEEP_PURPLE_THEME = "DeepPurpleTheme";
    public static final String BROWN_THEME = "BrownTheme";
    public static final String BLUE_GRAY_THEME = "BlueGrayTheme";
    public static final String GRAY_THEME = "GrayTheme";
    public static final String DARK_GRAY_THEME = "DarkGrayTheme";
    public static final String TRUE_BLACK_THEME = "TrueBlackTheme";

    private String getSavedTheme(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(R.string.theme_key);
        String defaultColor = activity.getString(R.string.theme_default_value);
        return sharedPref.getString(key, defaultColor);
    }

    /**
     * Applies the theme saved under {@link com.valmetro.soundparty.android.shared.R.string#theme_key} to the {@code activity}.
     * @param activity The {@link Activity} you wish to apply the theme to.
     * @return The {@link String} denoting which theme has been applied.
     */
    public String applyTheme(Activity activity) {

        // Falls back to the theme_default_value resource when nothing has been saved.
        String theme = getSavedTheme(activity);
        int styleId;
        if (theme.equals(ThemeManager.RED_THEME))
            styleId = R.style.RedTheme;
        else if (theme.equals(ThemeManager.GREEN_THEME))
            styleId = R.style.GreenTheme;
        else if (theme.equals(ThemeManager.BLUE_THEME))
            styleId = R.style.BlueTheme;
        else if (theme.equals(ThemeManager.ORANGE_THEME))
            styleId = R.style.OrangeTheme;
        else if (theme.equals(ThemeManager.DEEP_PURPLE_THEME))
            styleId = R.style.DeepPurpleTheme;
        else if (theme.equals(ThemeManager.BROWN_THEME))
            styleId = R.style.BrownTheme;
        else if (theme.equals(ThemeManager.BLUE_GRAY_THEME))
            styleId = R.style.BlueGrayTheme;
        else if (theme.equals(ThemeManager.GRAY_THEME))
            styleId = R.style.GrayTheme;
        else if (theme.equals(ThemeManager.DARK_GRAY_THEME))
            styleId = R.style.DarkGrayTheme;
        else if (theme.equals(ThemeManager.TRUE_BLACK_THEME))
            styleId = R.style.TrueBlackTheme;
        else
            styleId = R.style.BlueTheme;

        // setTheme only takes effect for views inflated afterwards, so call this before
        // setContentView.
        activity.setTheme(styleId);

        return theme;

    }

    /**
     * Checks if {@code theme} is the same as the theme saved under {@link com.valmetro.soundparty.android.shared.R.string#theme_key}.
     * If it is not the same, then the activity is restarted.
     * @param activity The {@link Activity} to recreate.
     * @param theme The {@link String} denoting the theme.
     */
    public void recreateIfChanged(Activity activity, String theme) {
        String newTheme = getSavedTheme(activity);
        // Compares against the value returned by applyTheme; a different saved value means the
        // theme changed while this activity was running.
        if (!theme.equals(newTheme)) {
            Intent intent = activity.getIntent();
            activity.finish();
            // Relaunches with the same intent so the new instance applies the saved theme on
            // startup.
            activity.startActivity(intent);
        }
    }

}
