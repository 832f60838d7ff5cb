/*
 * Lets the user randomise parts of the playing song and then keep or undo the result. show() saves
 * the song as a string in the fragment arguments, and onCreateDialog parses it back into song,
 * restores the changed flags and ticks the checkboxes from shared preferences. Each press of the
 * change button runs applyChanges, which draws random sounds, note sets, pitches and volumes for
 * unmuted voices plus one chord and one tempo, and records which aspects were touched. OK keeps
 * the result, while Cancel, back or an outside touch runs revertChanges, which restores only the
 * recorded aspects from the saved song.
 */
package com.valmetro.soundparty.android.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog.Builder;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SongStringCodec;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExploreDialog extends DialogFragment
{
  ///////////////////////////////////////////////////////////////////////////
  // Nested data type: Host
  ///////////////////////////////////////////////////////////////////////////

  public interface Host
  {
    /**
     * The activity showing this dialog must implement Host: show() uses this manager, and
     * applyChanges and revertChanges cast getActivity() to Host to call onVoiceChanged.
     */
    FragmentManager getSupportFragmentManager();

    void onVoiceChanged();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Static data members
  ///////////////////////////////////////////////////////////////////////////

  /** Sounds that are never picked at random. */
  private static final com.valmetro.soundparty.model.Instrument[] excludedSounds =
    new Instrument[]
      {
        com.valmetro.soundparty.model.Instrument.ReverseCymbal,
        com.valmetro.soundparty.model.Instrument.GuitarFretNoise,
          com.valmetro.soundparty.model.Instrument.Seashore,
          com.valmetro.soundparty.model.Instrument.BirdTweet,
          com.valmetro.soundparty.model.Instrument.TelephoneRing,
          com.valmetro.soundparty.model.Instrument.Helicopter,
          com.valmetro.soundparty.model.Instrument.Applause,
          Instrument.Gunshot
      };
  /**
   * One generator is shared by every pick in every instance. Each pick is nextInt over a list
   * size, so an empty list throws.
   */
  private static final Random random = new Random();

  ///////////////////////////////////////////////////////////////////////////
  // Static creation
  ///////////////////////////////////////////////////////////////////////////

  public static void show(final Host host, final Pattern song)
  {
    final ExploreDialog explore = new ExploreDialog();

    final Bundle arguments = new Bundle();

    // The song is kept as text because fragment arguments must hold Bundle values and are kept
    // when the system recreates the fragment. onCreateDialog parses it back so revertChanges can
    // read it.
    final SongStringCodec songCodec = new SongStringCodec(Library.INSTANCE);
    arguments.putString("ORIGINAL_SONG_DATA_STRING", songCodec.format(song));
    // All six flags start false, and applyChanges only ever sets them to true. They therefore
    // record whether an aspect changed at any time while the dialog was open.
    arguments.putBoolean("SOUND_CHANGED", false);
    arguments.putBoolean("NOTES_CHANGED", false);
    arguments.putBoolean("PITCH_CHANGED", false);
    arguments.putBoolean("VOLUME_CHANGED", false);
    arguments.putBoolean("KEYS_CHANGED", false);
    arguments.putBoolean("TEMPO_CHANGED", false);
    explore.setArguments(arguments);
    explore.show(host.getSupportFragmentManager(), "explore");
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private data members
  ///////////////////////////////////////////////////////////////////////////

  private final List<com.valmetro.soundparty.model.Instrument> availableSounds = new ArrayList<Instrument>(Arrays.asList(com.valmetro.soundparty.model.Instrument.values()));
  /**
   * Copied from the current library when the dialog is constructed, so later library changes are
   * not seen by this instance.
   */
  private final List<NoteSet> noteSets;
  private final List<Integer> volumes;
  /**
   * Every Transpose and every Tempo value can be picked, and chords holds the current library's
   * chords.
   */
  private final List<com.valmetro.soundparty.model.Transpose> pitches;
  private final List<Tempo> tempos;
  private final List<Chord> chords;

  /**
   * Parsed from the arguments in onCreateDialog. revertChanges reads the original per-voice
   * settings, chord and tempo from it.
   */
  private Pattern song;
  /**
   * Inflated in onCreateDialog. saveCheckboxPreferences and applyChanges read the six checkboxes
   * from it, so neither may run before that.
   */
  private View dialogView;
  /**
   * Field copies of the arguments' CHANGED flags; they decide which aspects revertChanges
   * restores.
   */
  private boolean soundChanged;
  private boolean notesChanged;
  private boolean volumeChanged;
  private boolean pitchChanged;
  private boolean keysChanged;
  private boolean tempoChanged;

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////

  public ExploreDialog()
  {
    // Removes the excluded sounds from the full instrument list built by the field initializer,
    // which runs before this body.
    availableSounds.removeAll(Arrays.asList(excludedSounds));
    noteSets = new ArrayList<NoteSet>(Library.INSTANCE.getCurrent().getSounds());
    // Filled in onResume(); until then it is empty, and a volume pick would fail on random.nextInt(0).
    volumes = new ArrayList<Integer>(9);
    pitches = new ArrayList<com.valmetro.soundparty.model.Transpose>(Arrays.asList(com.valmetro.soundparty.model.Transpose.values()));
    tempos = new ArrayList<Tempo>(Arrays.asList(Tempo.values()));
    chords = new ArrayList<Chord>();
    chords.addAll(Library.INSTANCE.getCurrent().getChords());
  }

  ///////////////////////////////////////////////////////////////////////////
  // Implementation
  ///////////////////////////////////////////////////////////////////////////

  private void saveCheckboxPreferences()
  {
    // Stores the six checkbox states under the keys onCreateDialog reads, so the next dialog opens
    // with the same boxes ticked. apply() writes in the background.
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final boolean changeSound = ((CheckBox)dialogView.findViewById(R.id.soundCheckBox)).isChecked();
    final boolean changeNotes = ((CheckBox)dialogView.findViewById(R.id.notesCheckBox)).isChecked();
    final boolean changePitch = ((CheckBox)dialogView.findViewById(R.id.pitchCheckBox)).isChecked();
    final boolean changeVolume = ((CheckBox)dialogView.findViewById(R.id.volumeCheckBox)).isChecked();
    final boolean changeKeys = ((CheckBox)dialogView.findViewById(R.id.keysCheckBox)).isChecked();
    final boolean changeTempo = ((CheckBox)dialogView.findViewById(R.id.tempoCheckBox)).isChecked();
    final Editor editor = preferences.edit();
    editor.putBoolean("EXPLORE_CHANGE_SOUND_CHECKED", changeSound);
    editor.putBoolean("EXPLORE_CHANGE_NOTES_CHECKED", changeNotes);
    editor.putBoolean("EXPLORE_CHANGE_PITCH_CHECKED", changePitch);
    editor.putBoolean("EXPLORE_CHANGE_VOLUME_CHECKED", changeVolume);
    editor.putBoolean("EXPLORE_CHANGE_KEYS_CHECKED", changeKeys);
    editor.putBoolean("EXPLORE_CHANGE_TEMPO_CHECKED", changeTempo);
    editor.apply();
  }

  /**
   * Runs on every press of the change button, so the user can reroll several times before closing.
   */
  private void applyChanges()
  {
    final boolean changeSound = ((CheckBox)dialogView.findViewById(R.id.soundCheckBox)).isChecked();
    final boolean changeNotes = ((CheckBox)dialogView.findViewById(R.id.notesCheckBox)).isChecked();
    final boolean changePitch = ((CheckBox)dialogView.findViewById(R.id.pitchCheckBox)).isChecked();
    final boolean changeVolume = ((CheckBox)dialogView.findViewById(R.id.volumeCheckBox)).isChecked();
    final boolean changeKeys = ((CheckBox)dialogView.findViewById(R.id.keysCheckBox)).isChecked();
    final boolean changeTempo = ((CheckBox)dialogView.findViewById(R.id.tempoCheckBox)).isChecked();

    // Flags go into the arguments as well as the fields, so a recreated dialog still learns in
    // onCreateDialog what to revert. An unticked box leaves its flag as it was, so a flag set by
    // an earlier press stays set.
    final Bundle arguments = getArguments();
    if (changeSound)
    {
      arguments.putBoolean("SOUND_CHANGED", true);
      soundChanged = true;
    }
    if (changeNotes)
    {
      arguments.putBoolean("NOTES_CHANGED", true);
      notesChanged = true;
    }
    if (changePitch)
    {
      arguments.putBoolean("PITCH_CHANGED", true);
      pitchChanged = true;
    }
    if (changeVolume)
    {
      arguments.putBoolean("VOLUME_CHANGED", true);
      volumeChanged = true;
    }
    if (changeKeys)
    {
      arguments.putBoolean("KEYS_CHANGED", true);
      keysChanged = true;
    }
    if (changeTempo)
    {
      arguments.putBoolean("TEMPO_CHANGED", true);
      tempoChanged = true;
    }

    // Voice indexes match the player's voice list, so i is passed straight to the MidiPlayer
    // setters.
    final List<NotePlayer> voices = MidiPlayer.INSTANCE.getVoiceList();
    for (int i = 0, n = voices.size(); i < n; ++i)
    {
      // Muted voices keep their settings, and every other voice gets its own independent draws.
      if (voices.get(i).isMuted()) continue;

      if (changeSound)
      {
        final com.valmetro.soundparty.model.Instrument sound = availableSounds.get(random.nextInt(availableSounds.size()));
        MidiPlayer.INSTANCE.setSound(i, sound);
      }
      if (changeNotes)
      {
        final NoteSet notes = noteSets.get(random.nextInt(noteSets.size()));
        MidiPlayer.INSTANCE.setNotes(i, notes);
      }
      if (changePitch)
      {
        final com.valmetro.soundparty.model.Transpose pitch = pitches.get(random.nextInt(pitches.size()));
        MidiPlayer.INSTANCE.setPitch(i, pitch);
      }
      if (changeVolume)
      {
        // volumes holds repeated values, so lower volumes are likelier. With max 10 the list is
        // 10,10,8,8,8,6,6,6,6, which gives 10 a 2-in-9 chance, 8 a 3-in-9 chance and 6 a 4-in-9
        // chance.
        final Integer volume = volumes.get(random.nextInt(volumes.size()));
        MidiPlayer.INSTANCE.setVolume(i, volume);
      }
    }
    // Keys and tempo apply to the whole song, so one chord and one tempo are drawn once, after the
    // voice loop.
    if (changeKeys)
    {
      final Chord chord = chords.get(random.nextInt(chords.size()));
      MidiPlayer.INSTANCE.setKeys(chord);
    }
    if (changeTempo)
    {
      final Tempo tempo = tempos.get(random.nextInt(tempos.size()));
      MidiPlayer.INSTANCE.setTempo(tempo);
    }

    ((Host)getActivity()).onVoiceChanged();
  }

  /**
   * Puts back the song's saved values only for the aspects whose flag is set, leaving the other
   * aspects as they are. Unlike applyChanges, it walks every voice up to getNumberOfVoices, muted
   * ones included.
   */
  private void revertChanges()
  {
    for (int i = 0; i < MidiPlayer.INSTANCE.getNumberOfVoices(); ++i)
    {
      if (soundChanged)
      {
        MidiPlayer.INSTANCE.setSound(i, song.getChannelType(i));
      }
      if (notesChanged)
      {
        MidiPlayer.INSTANCE.setNotes(i, song.getChannelSound(i));
      }
      if (volumeChanged)
      {
        MidiPlayer.INSTANCE.setVolume(i, song.getChannelValue(i));
      }
      if (pitchChanged)
      {
        MidiPlayer.INSTANCE.setPitch(i, song.getChannelStep(i));
      }
    }
    if (keysChanged)
    {
      MidiPlayer.INSTANCE.setKeys(song.getChord());
    }
    if (tempoChanged)
    {
      MidiPlayer.INSTANCE.setTempo(song.getTempo());
    }

    ((Host)getActivity()).onVoiceChanged();
  }

  ///////////////////////////////////////////////////////////////////////////
  // DialogFragment
  ///////////////////////////////////////////////////////////////////////////

  @SuppressLint("InflateParams")
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    // Starts empty so the log message below still has a value when the failure happens before the
    // assignment.
    String songAsString = "";
    try
    {
      songAsString = getArguments().getString("ORIGINAL_SONG_DATA_STRING");
      song = (new SongStringCodec(Library.INSTANCE)).parse(songAsString);
    }
    catch (final Exception exception)
    {
      // The failure is only logged: the dialog is still built, and song keeps whatever it held
      // before.
      Log.wtf("Edit:Explore", "Unable to create song from originalSongDataString: " + songAsString, exception);
    }

    final Bundle args = getArguments();
    // Restores the flags from the arguments, so a recreated dialog still reverts changes made
    // before recreation. For a fresh dialog they are all false.
    soundChanged = args.getBoolean("SOUND_CHANGED");
    notesChanged = args.getBoolean("NOTES_CHANGED");
    volumeChanged = args.getBoolean("VOLUME_CHANGED");
    pitchChanged = args.getBoolean("PITCH_CHANGED");
    keysChanged = args.getBoolean("KEYS_CHANGED");
    tempoChanged = args.getBoolean("TEMPO_CHANGED");

    // No parent is passed because AlertDialog supplies the container, which is what the lint
    // suppression on this method covers.
    dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_explore, null);

    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Only the sound box defaults to ticked on first use. Each later open shows the states last
    // saved by OK, Cancel or onCancel.
    final boolean changeSound = preferences.getBoolean("EXPLORE_CHANGE_SOUND_CHECKED", true);
    final boolean changeNotes = preferences.getBoolean("EXPLORE_CHANGE_NOTES_CHECKED", false);
    final boolean changeVolume = preferences.getBoolean("EXPLORE_CHANGE_VOLUME_CHECKED", false);
    final boolean changePitch = preferences.getBoolean("EXPLORE_CHANGE_PITCH_CHECKED", false);
    final boolean changeKeys = preferences.getBoolean("EXPLORE_CHANGE_KEYS_CHECKED", false);
    final boolean changeTempo = preferences.getBoolean("EXPLORE_CHANGE_TEMPO_CHECKED", false);
    ((CheckBox)dialogView.findViewById(R.id.soundCheckBox)).setChecked(changeSound);
    ((CheckBox)dialogView.findViewById(R.id.notesCheckBox)).setChecked(changeNotes);
    ((CheckBox)dialogView.findViewById(R.id.volumeCheckBox)).setChecked(changeVolume);
    ((CheckBox)dialogView.findViewById(R.id.pitchCheckBox)).setChecked(changePitch);
    ((CheckBox)dialogView.findViewById(R.id.keysCheckBox)).setChecked(changeKeys);
    ((CheckBox)dialogView.findViewById(R.id.tempoCheckBox)).setChecked(changeTempo);

    // This button is inside the custom view rather than being an AlertDialog button, so pressing
    // it applies changes without closing the dialog.
    dialogView.findViewById(R.id.changeButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        applyChanges();
      }
    });

    final Builder dialogBuilder = new Builder(getActivity());
    dialogBuilder.setTitle(getString(R.string.explore));
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {
        // OK keeps whatever was applied and only saves the checkbox states.
        saveCheckboxPreferences();
        dismiss();
      }
    });
    dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {
        // Cancel saves the checkbox states too, then undoes the applied changes before closing.
        saveCheckboxPreferences();
        revertChanges();
        dismiss();
      }
    });
    final Dialog dialog = dialogBuilder.create();
    // Together with setCancelable above, this lets both back and an outside touch cancel the
    // dialog. Both go through onCancel rather than the button listeners.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Gives back and an outside touch the same result as the Cancel button: the checkbox states
    // are kept and the changes are undone.
    super.onCancel(dialog);
    saveCheckboxPreferences();
    revertChanges();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    final Context app = getActivity();
    // Without storage write permission the dialog closes each time it resumes, and the volume list
    // is left as it was.
    if (ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      != PackageManager.PERMISSION_GRANTED)
    {
      dismiss();
    }
    else
    {
      final String key = getString(R.string.maximum_explore_voice_volume_key);
      final String defaultValue = getString(R.string.maximum_explore_voice_volume_default_value);
      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
      // The preference is stored as a string, and Integer.valueOf throws NumberFormatException if
      // it is not a whole number.
      final int maximumVolume =
          Integer.valueOf(preferences.getString(key, defaultValue));
      // Clamping to at least 5 keeps the lowest entry, max - 4, at 1 or more. For example, a
      // stored 3 gives max 5 and the list 5,5,3,3,3,1,1,1,1.
      final int max = maximumVolume < 5 ? 5 : maximumVolume;
      // Cleared first because onResume runs on every resume and would otherwise append another
      // nine entries.
      volumes.clear();
      volumes.add(max);
      volumes.add(max);
      volumes.add(max - 2);
      volumes.add(max - 2);
      volumes.add(max - 2);
      volumes.add(max - 4);
      volumes.add(max - 4);
      volumes.add(max - 4);
      volumes.add(max - 4);
    }
  }
}
