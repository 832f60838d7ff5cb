/*
 * Shows a single-choice list of names in an alert dialog and reports each new pick to the subclass
 * through onNameSelected as soon as it is tapped, not when OK is pressed. The starting name and
 * the full list travel in the fragment arguments set by putArguments. The last reported pick lives
 * in newSelectedName and is saved across recreation. OK only closes and keeps the live pick, while
 * Cancel, back or a touch outside run revertSelection so the host gets the starting name back.
 */
package com.valmetro.soundparty.android.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valmetro.soundparty.R;

public abstract class ItemPickerDialog extends DialogFragment {
  /**
   * Name held when the dialog opened, read from the arguments in onCreateDialog.
   */
  private String selectedName = "";
  /**
   * Last name reported to onNameSelected; it starts equal to selectedName, so nothing counts as
   * changed yet.
   */
  private String newSelectedName = "";

  /**
   * Must run before the dialog is shown, since onCreateDialog reads both keys from these
   * arguments.
   */
  protected void putArguments(String selectedName, String[] allNames) {
    Bundle args = new Bundle();
    args.putString("SELECTED_NAME", selectedName);
    args.putStringArray("AVAILABLE_NAMES", allNames);
    setArguments(args);
  }

  protected abstract int getTitleRes();

  /**
   * Hook for subclasses; by default the notice view is hidden.
   */
  protected boolean showsFullVersionNotice() {
    return false;
  }

  // Reports the original name again if a different one was picked meanwhile.
  protected void revertSelection() {
    // Example: opened on "A", the user taps "B" and then "A" again; newSelectedName is "A" again,
    // so nothing is reported. After tapping only "B", the host is told "A".
    if (!newSelectedName.equals(selectedName))
      onNameSelected(selectedName);
  }

  protected abstract void onNameSelected(String name);

  @SuppressLint("InflateParams") @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    selectedName = arguments.getString("SELECTED_NAME");
    // Restoring the last pick after recreation keeps revertSelection comparing against what the
    // host really holds.
    newSelectedName =
      savedInstanceState != null && savedInstanceState.containsKey("NEW_SELECTED_NAME")
        ? savedInstanceState.getString("NEW_SELECTED_NAME") : selectedName;
    String[] availableNames = arguments.getStringArray("AVAILABLE_NAMES");

    View listViewContainer =
      getActivity().getLayoutInflater().inflate(R.layout.dialog_list_view, null);
    final ListView listView = (ListView) listViewContainer.findViewById(R.id.listView);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    View fullVersionNotice = listViewContainer.findViewById(R.id.fullVersionNoticeTextView);
    if (showsFullVersionNotice()) {
      fullVersionNotice.setVisibility(View.VISIBLE);
    } else {
      fullVersionNotice.setVisibility(View.GONE);
    }

    final CheckedListAdapter adapter = new CheckedListAdapter(getContext(), listView, availableNames);
    listView.setAdapter(adapter);
    // Checks the current row before the click listener is attached, so this initial check never
    // reaches onNameSelected. Keep this before setOnItemClickListener.
    int selectedPosition = adapter.getPosition(selectedName);
    listView.performItemClick(null, selectedPosition, -1);
    listView.setSelectionFromTop(selectedPosition, 0);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setItemChecked(position, true);
        view.setSelected(true);

        String proposedNewSelectedName = adapter.getItem(position);
        // A second tap on the current pick returns here, so the host is not notified twice for the
        // same name.
        if (newSelectedName.equals(proposedNewSelectedName)) return;

        newSelectedName = proposedNewSelectedName;
        adapter.notifyDataSetChanged();
        onNameSelected(newSelectedName);
      }
    });
    AlertDialog dialog = new AlertDialog.Builder(getActivity())
      .setTitle(getTitleRes())
      .setView(listViewContainer)
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dismiss();
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // dismiss does not run onCancel, so the Cancel button must revert here itself; OK skips
          // this and keeps the live pick.
          revertSelection();
          dismiss();
        }
      })
      .create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // Closes right away while storage access is not granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
          dismiss();
        }
      }
    });
    // A touch outside cancels the dialog, which reaches onCancel and reverts the pick.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Pairs with the restore in onCreateDialog; without it a recreated dialog would start
    // newSelectedName at the starting name, and a later revert would report nothing.
    outState.putString("NEW_SELECTED_NAME", newSelectedName);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Covers back presses and outside touches.
    revertSelection();
  }
}
