package com.valmetro.soundparty.android.shared.theme;

/**
 * Used to receive notification when a theme has been selected.
 */
public interface ThemeListener {

    /**
     * When a theme has been selected, this method will be invoked with the name of the theme.
     * @param theme The {@link String} denoting the selected theme.
     */
    void onThemeSelected(String theme);

}
