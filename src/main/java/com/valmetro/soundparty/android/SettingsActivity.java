/*
 * Shows the settings fragment in the content area under the theme the theme manager applies. On
 * each resume it asks the manager to recreate the screen when the theme no longer matches the name
 * kept at creation.
 */
package com.valmetro.soundparty.android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.valmetro.soundparty.android.settings.SettingsFragment;
import com.valmetro.soundparty.android.shared.theme.ThemeManager;

/**
 * Shows the settings screen under the saved theme.
 */
public class SettingsActivity extends AppCompatActivity {

  private String themeName = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    themeName = ThemeManager.INSTANCE.applyTheme(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Skipped after recreation, when the fragment manager restores the fragment itself; replacing
    // it then would build a second one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, new SettingsFragment())
          .commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ThemeManager.INSTANCE.recreateIfChanged(this, themeName);
  }
}
