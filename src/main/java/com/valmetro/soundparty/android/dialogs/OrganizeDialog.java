/*
 * Asks for confirmation and then rearranges the player's voices so the loudest goes to the lowest
 * index, leaving every voice unmuted. applyOrganization snapshots each voice into a VoiceSetting,
 * blanks muted or empty ones, and sorts with this fragment acting as the Comparator. It then fills
 * in default volumes and writes the settings back slot by slot before notifying the host.
 */
package com.valmetro.soundparty.android.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog.Builder;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;
import com.valmetro.soundparty.model.VoiceSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrganizeDialog extends DialogFragment implements Comparator
{
  /**
   * Implemented by the activity; applyOrganization casts getActivity() to Host to call
   * onVoiceChanged.
   */
  public interface Host
  {
    FragmentManager getSupportFragmentManager();

    void onVoiceChanged();
  }

  public static void show(final Host host)
  {
    final OrganizeDialog dialog = new OrganizeDialog();
    dialog.show(host.getSupportFragmentManager(), "organize");
  }

  private void applyOrganization()
  {
    final int voiceCount = MidiPlayer.INSTANCE.getNumberOfVoices();
    final List<VoiceSetting> voiceSettings = new ArrayList<VoiceSetting>(voiceCount);
    for (int i = 0; i < voiceCount; ++i)
    {
      final NotePlayer voice = MidiPlayer.INSTANCE.getVoice(i);
      final boolean noSound = Instrument.None == voice.getInstrument();
      final boolean notesNone = NoteSet.NONE.equals(voice.getNotes());
      final VoiceSetting setting = new VoiceSetting(voice);
      // Muted voices and voices with neither a sound nor notes are emptied, using volume -1 as a
      // marker. The -1 sorts them behind any voice with a volume of zero or higher, and the
      // default volume replaces it after sorting.
      if (voice.isMuted() || (noSound && notesNone))
      {
        setting.set(Instrument.None, NoteSet.NONE, -1,
          Transpose.Normal);
      }
      voiceSettings.add(setting);
    }

    // Collections.sort is stable, so voices with equal volumes keep their index order. For
    // example, volumes 4, -1, 9 become 9, 4, -1.
    Collections.sort(voiceSettings, this);

    final String defaultVolumeKey = getString(R.string.default_volume_key);
    final String defaultVolumeDefaultValue = getString(R.string.default_volume_default_value);
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    final int defaultVolume =
      Integer.valueOf(preferences.getString(defaultVolumeKey, defaultVolumeDefaultValue));

    // Runs after the sort so the blanked voices, now at the end, keep their place even if the
    // default volume is louder.
    for (VoiceSetting voiceSetting : voiceSettings)
    {
      if (voiceSetting.getVolume() == -1)
      {
        voiceSetting.setVolume(defaultVolume);
      }
    }

    for (int i = 0; i < voiceCount; ++i)
    {
      final VoiceSetting setting = voiceSettings.get(i);
      MidiPlayer.INSTANCE.setSound(i, setting.getInstrument());
      MidiPlayer.INSTANCE.setNotes(i, setting.getNotes());
      MidiPlayer.INSTANCE.setVolume(i, setting.getVolume());
      MidiPlayer.INSTANCE.setPitch(i, setting.getPitch());
      // Every voice is unmuted here, since muted voices were already blanked above.
      MidiPlayer.INSTANCE.setMuted(i, false);
    }

    ((Host)getActivity()).onVoiceChanged();
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    final Builder dialogBuilder = new Builder(getActivity());
    dialogBuilder.setTitle(getString(R.string.action_organize));
    dialogBuilder.setMessage(getString(R.string.organize));
    dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {
        applyOrganization();
        dismiss();
      }
    });
    dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(final DialogInterface dialog, final int which)
      {
        dismiss();
      }
    });

    final Dialog dialog = dialogBuilder.create();

    // Checked in onShow, once the dialog is on screen. Without storage write permission the dialog
    // is dismissed before the user can press OK.
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialog)
      {
        final Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED)
        {
          dismiss();
        }
      }
    });

    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public int compare(Object lhs, Object rhs)
  {
    return compareByVolume((VoiceSetting)lhs, (VoiceSetting)rhs);
  }

  /**
   * Orders by volume, higher first, by inverting the natural order. For example, 9 against 4
   * returns -1, so 9 sorts ahead.
   */
  public int compareByVolume(final VoiceSetting lhs, final VoiceSetting rhs)
  {
    final int volume0 = lhs.getVolume();
    final int volume1 = rhs.getVolume();
    if (volume0 < volume1) return 1;
    if (volume0 > volume1) return -1;
    return 0;
  }
}
