/*
 * Lets the user pick one sound and give it to every slot of a set of sounds, with a way back to
 * the original set. show() stores the labels of all instruments as the picker's names, and stores
 * the original selection as enum names in the arguments. A picked label is mapped back to its
 * instrument through nameToSound and repeated once per original slot, while revertSelection
 * rebuilds the original array. Both hand the result to the activity through SoundSelectionHost.
 */
package com.valmetro.soundparty.android.dialogs;

import android.support.v4.app.FragmentManager;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.model.Instrument;

import java.util.HashMap;
import java.util.Map;

public class SoundSetDialog extends ItemPickerDialog
{
  ///////////////////////////////////////////////////////////////////////////
  // Nested data types
  ///////////////////////////////////////////////////////////////////////////
  public interface SoundSelectionHost
  {
    FragmentManager getSupportFragmentManager();

    /**
     * Receives a full array each time, and its length always equals the length of the array passed
     * to show().
     */
    void onSoundsSelected(com.valmetro.soundparty.model.Instrument[] selectedSounds);
  }

  public static void show(final SoundSelectionHost host,
                          final com.valmetro.soundparty.model.Instrument[] selectedSounds)
  {
    final SoundSetDialog dialog = new SoundSetDialog();
    dialog.setSelectedSounds(selectedSounds);
    dialog.show(host.getSupportFragmentManager(), "set_all_sounds");
  }

  /**
   * Maps each label to its instrument. If two instruments shared a label, the later one in
   * values() would win.
   */
  private final Map<String, com.valmetro.soundparty.model.Instrument> nameToSound;

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////
  public SoundSetDialog()
  {
    final com.valmetro.soundparty.model.Instrument[] sounds = com.valmetro.soundparty.model.Instrument.values();
    nameToSound = new HashMap<String, com.valmetro.soundparty.model.Instrument>(sounds.length);
    for (com.valmetro.soundparty.model.Instrument sound : sounds)
    {
      nameToSound.put(sound.getLabel(), sound);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Implementation
  ///////////////////////////////////////////////////////////////////////////
  private void setSelectedSounds(final com.valmetro.soundparty.model.Instrument[] selectedSounds)
  {
    final com.valmetro.soundparty.model.Instrument[] sounds = com.valmetro.soundparty.model.Instrument.values();
    final String[] names = new String[sounds.length];

    for (int i = 0; i < names.length; i++)
    {
      names[i] = sounds[i].getLabel();
    }
    putArguments("", names);

    // Same length and order as the selection passed to show(); onNameSelected later uses only this
    // length.
    final String[] selectedSoundNames = new String[selectedSounds.length];
    for (int i = 0; i < selectedSounds.length; i++)
    {
      final com.valmetro.soundparty.model.Instrument sound = selectedSounds[i];
      // Stores the enum name, not the display name, because revertSelection reads the values back
      // with valueOf.
      selectedSoundNames[i] = sound.name();
    }
    getArguments().putStringArray("SELECTED_SOUND_NAMES", selectedSoundNames);
  }

  @Override
  protected int getTitleRes()
  {
    return R.string.set_all_sounds;
  }

  @Override
  protected void revertSelection()
  {
    final String[] selectedSoundNames = getArguments().getStringArray("SELECTED_SOUND_NAMES");
    // Without stored names there is nothing to restore, so the host is not called. The same check
    // guards onNameSelected.
    if (selectedSoundNames == null) return;

    final com.valmetro.soundparty.model.Instrument[] selectedSounds = new com.valmetro.soundparty.model.Instrument[selectedSoundNames.length];
    for (int i = 0; i < selectedSounds.length; i++)
    {
      // valueOf throws IllegalArgumentException for any string that is not an enum constant name.
      selectedSounds[i] = com.valmetro.soundparty.model.Instrument.valueOf(selectedSoundNames[i]);
    }
    ((SoundSelectionHost)getActivity()).onSoundsSelected(selectedSounds);
  }

  ///////////////////////////////////////////////////////////////////////////
  // ItemPickerDialog
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onNameSelected(String name)
  {
    // A name with no entry gives null, and that null then fills every slot.
    final com.valmetro.soundparty.model.Instrument sound = nameToSound.get(name);
    final String[] selectedSoundNames = getArguments().getStringArray("SELECTED_SOUND_NAMES");
    if (selectedSoundNames == null) return;

    final com.valmetro.soundparty.model.Instrument[] selectedSounds = new com.valmetro.soundparty.model.Instrument[selectedSoundNames.length];
    for (int i = 0; i < selectedSounds.length; i++)
    {
      // Every slot gets the same sound: for an original selection of three sounds, the host
      // receives that one sound three times.
      selectedSounds[i] = sound;
    }
    ((SoundSelectionHost)getActivity()).onSoundsSelected(selectedSounds);
  }

}
