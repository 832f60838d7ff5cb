/*
 * Shows one onboarding page: an image, a headline and a body chosen by a section number.
 * newInstance stores the number in the argument bundle, and onCreateView reads it back when the
 * view is built.
 */
package com.valmetro.soundparty.android.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetro.soundparty.R;

public class OnboardPageFragment extends Fragment {

    /**
     * The number travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static Fragment newInstance(int sectionNumber) {
        Fragment fragment = new OnboardPageFragment();
        Bundle args = new Bundle();
        args.putInt("SECTION_NUMBER", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False, because the framework adds the returned view to the container itself.
        View view = inflater.inflate(
                R.layout.fragment_onboard_page, container, false);

        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        TextView headlineTextView = (TextView)view.findViewById(R.id.headlineTextView);
        TextView bodyTextView = (TextView)view.findViewById(R.id.bodyTextView);

        // Expects the fragment to have been built through newInstance, which is what sets these
        // arguments.
        int sectionNumber = getArguments().getInt("SECTION_NUMBER");


        // Sections 0 to 2 match the three pager pages; any other number leaves the layout's
        // defaults in place.
        switch (sectionNumber) {
            case 0:
                imageView.setImageResource(R.drawable.ic_create);
                headlineTextView.setText(getString(R.string.onboard_headline_0));
                bodyTextView.setText(getString(R.string.onboard_body_0));
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_listen);
                headlineTextView.setText(getString(R.string.onboard_headline_1));
                bodyTextView.setText(getString(R.string.onboard_body_1));
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_share);
                headlineTextView.setText(getString(R.string.onboard_headline_2));
                bodyTextView.setText(getString(R.string.onboard_body_2));
                break;
            default:
                break;
        }

        return view;
    }
}
