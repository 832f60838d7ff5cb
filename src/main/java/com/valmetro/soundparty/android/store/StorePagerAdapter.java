/*
 * Pages through five store and help screens, building a new fragment for each position. Page
 * titles and the full-version price are plain strings that the caller sets through the setters.
 * Until the caller sets them, they stay empty. Only page 0 receives the price, under
 * "FULL_VERSION_PRICE" in its arguments.
 */
package com.valmetro.soundparty.android.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valmetro.soundparty.android.shared.help.AboutFragment;
import com.valmetro.soundparty.android.shared.help.FaqFragment;
import com.valmetro.soundparty.android.shared.help.FeaturesFragment;
import com.valmetro.soundparty.android.shared.help.HelpVersionFragment;
import com.valmetro.soundparty.android.shared.help.SharingFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are empty until the matching setter is called.
     */
    private String pageTitle0 = "";
    private String pageTitle1 = "";
    private String pageTitle2 = "";
    private String pageTitle3 = "";
    private String pageTitle4 = "";
    private String fullVersionPrice = "";

    public StorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                HelpVersionFragment pricingFragment = new HelpVersionFragment();
                Bundle args = new Bundle();
                // The price is copied into the arguments when page 0 is built. Setting the price
                // afterwards does not change a page that already exists.
                args.putString("FULL_VERSION_PRICE", fullVersionPrice);
                pricingFragment.setArguments(args);
                return pricingFragment;
            }
            case 1: return new FaqFragment();
            case 2: return new SharingFragment();
            case 3: return new FeaturesFragment();
            case 4: return new AboutFragment();
            // Positions outside 0 to 4 get a blank fragment instead of throwing.
            default: return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the five positions that getItem and getPageTitle handle.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the current field each time, so titles set later show up the next time the pager
        // asks.
        switch (position) {
            case 0: return pageTitle0;
            case 1: return pageTitle1;
            case 2: return pageTitle2;
            case 3: return pageTitle3;
            case 4: return pageTitle4;
            default: return "";
        }
    }

    public void setPageTitle0(String str) {

        pageTitle0 = str;
    }

    public void setPageTitle1(String str) {
        pageTitle1 = str;
    }

    public void setPageTitle2(String str) {
        pageTitle2 = str;
    }

    public void setPageTitle3(String str) {
        pageTitle3 = str;
    }

    public void setPageTitle4(String str) {
        pageTitle4 = str;
    }

    public void setFullVersionPrice(String str) {
        fullVersionPrice = str;
    }
}
