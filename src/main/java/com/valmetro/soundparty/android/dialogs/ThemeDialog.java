/*
 * Picks a theme by name with the shared list dialog, shown under the "edit_keys" tag, and passes
 * each pick to the activity's Host.onChordSelected; basic-version users also see the full-version
 * notice.
 */
package com.valmetro.soundparty.android.dialogs;

import android.support.v4.app.FragmentManager;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.shared.VersionInfo;

public class ThemeDialog extends ItemPickerDialog {
  public interface Host {
    FragmentManager getSupportFragmentManager();
    void onChordSelected(String chordName);
  }

  /**
   * Arguments are set before show because onCreateDialog reads them.
   */
  public static void show(Host host, String selectedName, String[] allNames) {
    ThemeDialog dialog = new ThemeDialog();
    dialog.putArguments(selectedName, allNames);
    dialog.show(host.getSupportFragmentManager(), "edit_keys");
  }

  @Override
  protected int getTitleRes() {
    return R.string.theme;
  }

  /**
   * Checked against the app-wide VersionInfo each time the dialog is built.
   */
  @Override
  protected boolean showsFullVersionNotice() {
    return VersionInfo.INSTANCE.isBasic();
  }

  /**
   * The object returned by getActivity() must implement Host, or this cast throws ClassCastException.
   */
  @Override
  public void onNameSelected(String name) {
    ((Host) getActivity()).onChordSelected(name);
  }
}
