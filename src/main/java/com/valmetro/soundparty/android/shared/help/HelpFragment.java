/*
 * Loads HTML help pages from the assets html folder and shows them in a WebView. loadHelpPage
 * reads the file through readAsset. When the saved theme preference is a dark theme, it swaps in
 * the dark stylesheet, and on an IOException it builds an inline error page instead. showHelpPage
 * loads that text with the asset html folder as base URL, so relative references such as the
 * stylesheets resolve there.
 */
package com.valmetro.soundparty.android.shared.help;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.webkit.WebView;

import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.android.shared.theme.ThemeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Display a styled help message, in an Android GUI.
 */
public class HelpFragment extends Fragment {

    /**
     * Return an HTML help page.
     */
    protected String loadHelpPage(String fileName) {
        String result;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String theme = prefs.getString(getString(R.string.theme_key), getString(R.string.theme_default_value));

        try {
            result = readAsset(fileName);

            // Pick the dark CSS theme, when the chosen GUI theme is dark.
            if (theme.equals(ThemeManager.DARK_GRAY_THEME) || theme.equals(ThemeManager.TRUE_BLACK_THEME)) {
                // Plain text replacement: every occurrence of "styles.css" anywhere in the page
                // becomes "styles_dark.css".
                result = result.replace("styles.css", "styles_dark.css");
            }
        }
        catch (IOException e) {
            // The error page names the file and the exception, so the failure shows in the view
            // itself.
            result = "<body>Sorry! This help page could not be displayed.<p><i>Details [fileName=\"" +
                    fileName + "\", exception=" + e + "].</i>";
        }
        return result;
    }

    /** A WebView showing the help page, with the assets' html folder as its base. */
    protected WebView showHelpPage(String fileName) {
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL("file:///android_asset/html/", loadHelpPage(fileName), "text/html", "UTF-8", null);
        return webView;
    }

    /** Opens a file as an Android asset. */
    private String readAsset(String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        AssetManager am = getContext().getAssets();
        BufferedReader br = null;

        try {
            InputStream fis = am.open("html" + File.separator + fileName);
            InputStreamReader fr = new InputStreamReader(fis);

            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with "\n". A non-empty
                // file's text therefore always ends with a newline.
                sb.append(line).append("\n");
            }
        }
        finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and asset stream. A
                // failure while closing is dropped, so it cannot replace the read result or the
                // original exception.
                if (br != null) br.close();
            }
            catch (IOException ex) { /* Ignored */ }
        }
        return sb.toString();
    }
}
