/*
 * Picks a tempo by name with the shared list dialog, shown under the "edit_tempo" tag, and passes
 * each pick to the activity's Host.onTempoSelected.
 */
package com.valmetro.soundparty.android.dialogs;

import android.support.v4.app.FragmentManager;

import com.valmetro.soundparty.R;

public class TempoDialog extends ItemPickerDialog {
  public interface Host {
    FragmentManager getSupportFragmentManager();
    void onTempoSelected(String tempoName);
  }

  /**
   * Stores the current and available names as arguments, then shows the dialog through the host's
   * fragment manager.
   */
  public static void show(Host host, String selectedName, String[] allNames) {
    TempoDialog dialog = new TempoDialog();
    dialog.putArguments(selectedName, allNames);
    dialog.show(host.getSupportFragmentManager(), "edit_tempo");
  }

  @Override
  protected int getTitleRes() {
    return R.string.tempo;
  }


  /**
   * The object returned by getActivity() must implement Host, or this cast throws ClassCastException.
   */
  @Override
  public void onNameSelected(String name) {
    ((Host) getActivity()).onTempoSelected(name);
  }
}
