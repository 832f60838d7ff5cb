/*
 * Edits one playback voice of the shared MidiPlayer: its sound, note set, volume and pitch through
 * four spinners, and mute and isolate through two check boxes. show saves the voice's sound,
 * notes, pitch and volume into the fragment arguments. Each change is written straight to
 * MidiPlayer and followed by Host.onVoiceChanged on the activity. Cancel, back and an outside
 * touch run revertVoice, which writes those four saved values back, while OK keeps the live
 * values. Listeners are attached only in onShow once storage permission is confirmed, and the
 * inflating flag also drops events raised while the views are filled.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.android.shared.VersionInfo;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceDialog
  extends DialogFragment
  implements View.OnClickListener,
  AdapterView.OnItemSelectedListener {
  public interface Host {
    FragmentManager getSupportFragmentManager();
    void onVoiceChanged();
  }

  /**
   * True only while onCreateDialog fills the views, so the listeners ignore the initial
   * selections.
   */
  private boolean inflating;
  /**
   * Zero-based index into the MidiPlayer voices, read again from the arguments in each
   * onCreateDialog.
   */
  private int voiceNumber;
  private CheckBox muteCheckBox;
  private CheckBox isolateCheckBox;
  private Spinner soundSpinner;
  private Spinner notesSpinner;
  private Spinner volumeSpinner;
  private Spinner pitchSpinner;

  /**
   * Reads the voice's current settings before showing, so the saved values in the arguments match
   * what Cancel should restore. Enum values are saved by name and the note set by its name,
   * because revertVoice rebuilds them from strings.
   */
  public static void show(Host host, int voiceNumber) {
    VoiceDialog dialog = new VoiceDialog();
    NotePlayer notePlayer = MidiPlayer.INSTANCE.getVoice(voiceNumber);
    Bundle bundle = new Bundle();
    bundle.putInt("VOICE_NUMBER", voiceNumber);
    bundle.putString("ORIGINAL_SOUND", notePlayer.getInstrument().name());
    bundle.putString("ORIGINAL_NOTES", notePlayer.getNotes().getName());
    bundle.putString("ORIGINAL_PITCH", notePlayer.getPitch().name());
    // revertVoice passes it to setVolume.
    bundle.putInt("ORIGINAL_VOLUME", notePlayer.getVolume());
    dialog.setArguments(bundle);
    dialog.show(host.getSupportFragmentManager(), "edit_voice");
  }

  /**
   * Rebuilds each saved value from its string and writes all four back to the player before
   * notifying the host; mute and isolate are not among the saved values.
   */
  private void revertVoice() {
    Bundle bundle = getArguments();
    Instrument oldSound =
      Instrument.valueOf(bundle.getString("ORIGINAL_SOUND"));
    NoteSet originalNoteSet =
      findNoteSet(bundle.getString("ORIGINAL_NOTES"));
    int volume = bundle.getInt("ORIGINAL_VOLUME");
    Transpose pitch =
      Transpose.valueOf(bundle.getString("ORIGINAL_PITCH"));
    MidiPlayer.INSTANCE.setSound(voiceNumber, oldSound);
    MidiPlayer.INSTANCE.setNotes(voiceNumber, originalNoteSet);
    MidiPlayer.INSTANCE.setVolume(voiceNumber, volume);
    MidiPlayer.INSTANCE.setPitch(voiceNumber, pitch);
    ((Host) getActivity()).onVoiceChanged();
  }

  /**
   * Returns the first note set in the current library whose name matches, or NoteSet.NONE when no
   * library entry matches.
   */
  private NoteSet findNoteSet(String name) {
    for (NoteSet note : Library.INSTANCE.getCurrent().getSounds()) {
      if (note.getName().equals(name)) return note;
    }
    return NoteSet.NONE;
  }

  @Override
  @SuppressLint("InflateParams")
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Set first so that nothing triggered while the spinners are prepared reaches the player; it
    // is cleared just before returning.
    inflating = true;

    Bundle bundle = getArguments();
    voiceNumber = bundle.getInt("VOICE_NUMBER");
    NotePlayer notePlayer = MidiPlayer.INSTANCE.getVoice(voiceNumber);

    View view =
      getActivity().getLayoutInflater()
        .inflate(R.layout.dialog_edit_voice, null);

    isolateCheckBox = (CheckBox)
      view.findViewById(R.id.isolateCheckBox);
    muteCheckBox = (CheckBox)
      view.findViewById(R.id.muteCheckBox);

    soundSpinner = (Spinner)
      view.findViewById(R.id.soundSpinner);
    ArrayAdapter<KeyItem> soundAdapter =
      new ArrayAdapter<KeyItem>(
        getActivity(),
        android.R.layout.simple_spinner_item,
        KeyItem.items);
    soundAdapter.setDropDownViewResource(
      android.R.layout.simple_spinner_dropdown_item);
    soundSpinner.setAdapter(soundAdapter);

    notesSpinner = (Spinner)
      view.findViewById(R.id.notesSpinner);
    List<NoteSet> noteSetItems = new ArrayList<>();
    // NONE is always at position 0, ahead of the library's note sets.
    noteSetItems.add(NoteSet.NONE);
    noteSetItems.addAll(Library.INSTANCE.getCurrent().getSounds());
    ArrayAdapter<NoteSet> noteSetArrayAdapter =
      new ArrayAdapter<>(
        getActivity(),
        android.R.layout.simple_spinner_item,
        noteSetItems);
    noteSetArrayAdapter.setDropDownViewResource(
      android.R.layout.simple_spinner_dropdown_item);
    notesSpinner.setAdapter(noteSetArrayAdapter);

    pitchSpinner = (Spinner) view.findViewById(R.id.pitchSpinner);
    List<Transpose> transposeItems =
      new ArrayList<>();
    // One spinner row per Transpose constant, in declaration order.
    Collections.addAll(transposeItems, Transpose.values());
    ArrayAdapter<Transpose> transposeArrayAdapter =
      new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_spinner_item,
        transposeItems);
    transposeArrayAdapter.setDropDownViewResource(
      android.R.layout.simple_spinner_dropdown_item);
    pitchSpinner.setAdapter(transposeArrayAdapter);

    volumeSpinner = (Spinner) view.findViewById(R.id.volumeSpinner);
    List<Integer> volumeItems = new ArrayList<>();
    // Volume rows are the values in NotePlayer.VOLUMES, in that order.
    Collections.addAll(volumeItems, NotePlayer.VOLUMES);
    ArrayAdapter<Integer> volumeArrayAdapter =
      new ArrayAdapter<>(getActivity(),
        android.R.layout.simple_spinner_item,
        volumeItems);
    volumeArrayAdapter.setDropDownViewResource(
      android.R.layout.simple_spinner_dropdown_item);
    volumeSpinner.setAdapter(volumeArrayAdapter);

    // Sets the widgets to the voice's present state; each select call changes its spinner only
    // when the current item differs.
    muteCheckBox.setChecked(notePlayer.isMuted());
    isolateCheckBox.setChecked(MidiPlayer.INSTANCE.isIsolated(voiceNumber));
    selectSound(notePlayer.getInstrument());
    selectNote(notePlayer.getNotes());
    selectPitch(notePlayer.getPitch());
    selectVolume(notePlayer.getVolume());

    if (VersionInfo.INSTANCE.isBasic()) {
      TextView fullVersionNoticeTextView = (TextView)view.findViewById(R.id.fullVersionNoticeTextView);
      fullVersionNoticeTextView.setText(getString(R.string.full_version_adds_notes));
      fullVersionNoticeTextView.setVisibility(View.VISIBLE);
    }

    // voiceNumber is zero-based, so voice 0 is titled "#1".
    AlertDialog dialog = new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.voice) + " #" + (voiceNumber + 1))
      .setView(view)
      .setCancelable(true)
      .setPositiveButton(getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dismiss();
          }
        })
      .setNegativeButton(getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // dismiss does not run onCancel, so the Cancel button reverts here itself; OK keeps
            // the edits.
            revertVoice();
            dismiss();
          }
        })
      .create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // Closes right away while storage access is not granted; otherwise starts listening for edits.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
          dismiss();
        } else {
          // Attaching the listeners here, not in onCreateDialog, means the initial select calls
          // made above never reach the player.
          muteCheckBox.setOnClickListener(VoiceDialog.this);
          isolateCheckBox.setOnClickListener(VoiceDialog.this);
          soundSpinner.setOnItemSelectedListener(VoiceDialog.this);
          notesSpinner.setOnItemSelectedListener(VoiceDialog.this);
          volumeSpinner.setOnItemSelectedListener(VoiceDialog.this);
          pitchSpinner.setOnItemSelectedListener(VoiceDialog.this);
        }
      }
    });
    // An outside touch cancels the dialog, which runs onCancel and reverts the voice.
    dialog.setCanceledOnTouchOutside(true);

    inflating = false;

    return dialog;
  }

  /**
   * Leaves the spinner alone when the shown sound already matches. Otherwise it scans every row
   * and selects the one whose instrument matches, without animation. If no row matches, the
   * selection does not change.
   */
  private void selectSound(Instrument instrument) {
    KeyItem selectedSound = (KeyItem)
      soundSpinner.getSelectedItem();
    if (selectedSound.getInstrument().equals(instrument)) return;

    for (int i = 0; i < soundSpinner.getCount(); i++) {
      if (((KeyItem)soundSpinner.getItemAtPosition(i)).getInstrument().equals(instrument)) {
        soundSpinner.setSelection(i, false);
      }
    }
  }

  /**
   * Same pattern as selectSound, comparing NoteSet items directly with equals.
   */
  private void selectNote(NoteSet noteSet) {
    NoteSet selectedNoteSet =
      (NoteSet) notesSpinner.getSelectedItem();
    if (selectedNoteSet.equals(noteSet)) return;

    for (int i = 0; i < notesSpinner.getCount(); i++) {
      if (notesSpinner.getItemAtPosition(i).equals(noteSet)) {
        notesSpinner.setSelection(i, false);
      }
    }
  }

  private void selectPitch(Transpose pitch) {
    Transpose selectedPitch =
      (Transpose) pitchSpinner.getSelectedItem();
    if (selectedPitch.equals(pitch)) return;

    for (int i = 0; i < pitchSpinner.getCount(); i++) {
      if (pitchSpinner.getItemAtPosition(i).equals(pitch)) {
        pitchSpinner.setSelection(i, false);
      }
    }
  }

  /**
   * The int is boxed for equals, so rows are compared with the Integer items by numeric value.
   */
  private void selectVolume(int volume) {
    Integer selectedItem =
      (Integer) volumeSpinner.getSelectedItem();
    if (selectedItem.equals(volume)) return;

    for (int i = 0; i < volumeSpinner.getCount(); i++) {
      if (volumeSpinner.getItemAtPosition(i).equals(volume)) {
        volumeSpinner.setSelection(i, false);
      }
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Covers back presses and outside touches; the Cancel button reverts on its own.
    revertVoice();
  }

  @Override
  public void onClick(View view) {
    // Drops clicks raised while onCreateDialog is still filling the views.
    if (inflating) return;

    switch (view.getId()) {
      case R.id.muteCheckBox:
        boolean isChecked = muteCheckBox.isChecked();
        MidiPlayer.INSTANCE.setMuted(voiceNumber, isChecked);
        break;

      case R.id.isolateCheckBox:
        // Isolating a voice first clears its mute, in both the check box and the player, so the
        // isolated voice is not left silent.
        if (isolateCheckBox.isChecked()) {
          if (muteCheckBox.isChecked()) {
            muteCheckBox.setChecked(false);
            MidiPlayer.INSTANCE.setMuted(voiceNumber, false);
          }
          MidiPlayer.INSTANCE.isolateVoice(voiceNumber);
        } else {
          MidiPlayer.INSTANCE.unisolateVoice();
        }
        break;

      default:
        // Clicks from any other view return here without notifying the host.
        return;
    }

    ((Host) getActivity()).onVoiceChanged();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Same guard as onClick. Unlike onClick, a spinner id not listed below still falls through to
    // onVoiceChanged.
    if (inflating) return;

    switch (parent.getId()) {
      case R.id.soundSpinner:
        KeyItem keyItem = (KeyItem)
          soundSpinner.getItemAtPosition(position);
        Instrument instrument = keyItem.getInstrument();
        // Applied to the player at once, not when OK is pressed.
        MidiPlayer.INSTANCE.setSound(voiceNumber, instrument);
        break;

      case R.id.notesSpinner:
        NoteSet notes = (NoteSet)
          notesSpinner.getItemAtPosition(position);
        MidiPlayer.INSTANCE.setNotes(voiceNumber, notes);
        break;

      case R.id.volumeSpinner:
        // The cast unboxes the Integer items that were taken from NotePlayer.VOLUMES.
        int volume = (int)
          volumeSpinner.getItemAtPosition(position);
        MidiPlayer.INSTANCE.setVolume(voiceNumber, volume);
        break;

      case R.id.pitchSpinner:
        Transpose pitch = (Transpose)
          pitchSpinner.getItemAtPosition(position);
        MidiPlayer.INSTANCE.setPitch(voiceNumber, pitch);
        break;
    }

    ((Host) getActivity()).onVoiceChanged();
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {}
}
