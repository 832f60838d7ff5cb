/*
 * A process-wide singleton that holds which edition of the app is active and records the version
 * code first installed. initialize must run first. It takes the two edition marker strings from a
 * VersionProvider, compares the stored version preference against them to set the edition, and
 * writes defaults on first launch. The save methods overwrite that preference and need initialize
 * to have supplied the markers. getVersionName reads the package manager directly and needs no
 * setup.
 */
package com.valmetro.soundparty.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class VersionInfo {

    public static final VersionInfo INSTANCE = new VersionInfo();

    /**
     * Stays Basic until initialize runs, so isBasic returns true before then.
     */
    private Edition edition = Edition.Basic;

    private String basicVersion = null;

    private String fullVersion = null;

    private VersionInfo() {
    }

    public void initialize(Context context, VersionProvider provider) {
        basicVersion = provider.getBasicVersion();
        fullVersion = provider.getFullVersion();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();

        // Determine the Edition
        String storedVersion = defaultSharedPreferences.getString("version", "");
        // An empty stored value means first launch; the basic marker is written so that later
        // launches find it.
        if (storedVersion.isEmpty()) {
            editor.putString("version", basicVersion);
            editor.apply();
            edition = Edition.Basic;
        } else if (storedVersion.equals(basicVersion)) {
            edition = Edition.Basic;
        } else if (storedVersion.equals(fullVersion)) {
            edition = Edition.Full;
        }

        // Store the Install Version Code
        int installVersionCode = defaultSharedPreferences.getInt("INSTALL_VERSION_CODE", -1);
        // -1 means no install code has been stored yet. Once written, the value is kept, so later
        // upgrades don't change it. If the lookup fails nothing is stored, and the next initialize
        // tries again.
        if (installVersionCode == -1) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                installVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
                editor.putInt("INSTALL_VERSION_CODE", installVersionCode);
                editor.apply();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Version", "Unable to retrieve version code from PackageInfo", e);
            }
        }
    }

    public void saveBasicVersion(Context context) {
        if (basicVersion == null) {
            throw new IllegalStateException("BasicVersionValue not initialized.");
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("version", basicVersion);
        editor.apply();
    }

    /**
     * Only the preference changes, not the in-memory edition, so isBasic returns false only after
     * the next initialize reads the new value.
     */
    public void saveFullVersion(Context context) {
        if (fullVersion == null) {
            throw new IllegalStateException("FullVersionValue not initialized.");
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("version", fullVersion);
        editor.apply();
    }

    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Version", "Unable to retrieve version name from PackageInfo", e);
            // "?" is returned when the package cannot be looked up, so callers get text rather
            // than an exception.
            versionName = "?";
        }
        return versionName;
    }

    public boolean isBasic() {
        return edition == Edition.Basic;
    }

    private enum Edition {
        Basic,
        Full
    }

    public interface VersionProvider {

        public String getBasicVersion();

        public String getFullVersion();

    }
}
