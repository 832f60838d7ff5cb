package com.valmetro.soundparty.android.shared.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The FAQ page of the help screen, shown from assets html/faq.html.
 */
public class FaqFragment extends HelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return showHelpPage("faq.html");
    }
}
