/*
 * Binds the shared base settings screen to this app by returning its preference XML resource and
 * its app name string.
 */
package com.valmetro.soundparty.android.settings;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.shared.theme.BaseSettingsFragment;

public class SettingsFragment extends BaseSettingsFragment {
    @Override
    public int getPreferenceResource() {
        return R.xml.preferences;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }
}
