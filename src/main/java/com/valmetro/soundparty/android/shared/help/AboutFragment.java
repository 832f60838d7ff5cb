package com.valmetro.soundparty.android.shared.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The about page of the help screen, shown from assets html/about.html.
 */
public class AboutFragment extends HelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return showHelpPage("about.html");
    }
}
