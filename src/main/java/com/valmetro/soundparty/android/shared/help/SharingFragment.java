package com.valmetro.soundparty.android.shared.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sharing page of the help screen, shown from assets html/sharing.html.
 */
public class SharingFragment extends HelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return showHelpPage("sharing.html");
    }
}
