package com.valmetro.soundparty.android.shared.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The features page of the help screen, shown from assets html/features.html.
 */
public class FeaturesFragment extends HelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL("file:///android_asset/html/", loadHelpPage("features.html"), "text/html", "UTF-8", null);
        return webView;
    }
}
