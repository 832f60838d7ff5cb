/*
 * Pages through three onboarding screens. Each position builds an OnboardPageFragment for the same
 * section number, and every page title is empty.
 */
package com.valmetro.soundparty.android.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OnboardPagerAdapter extends FragmentPagerAdapter {

    public OnboardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return OnboardPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must match the three sections that OnboardPageFragment fills in.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
