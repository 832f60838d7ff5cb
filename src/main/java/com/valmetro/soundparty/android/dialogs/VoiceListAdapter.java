/*
 * Feeds a list that shows the song's key in row 0, its tempo in row 1 and one row per player voice
 * after that. Row count, enabled state and row content are read from the MidiPlayer singleton each
 * time they are asked for, not from the ArrayAdapter's stored items. So notifyDataSetChanged is
 * enough to reflect player changes.
 */
package com.valmetro.soundparty.android.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.model.NotePlayer;

public class VoiceListAdapter extends ArrayAdapter<NotePlayer> {

    private final LayoutInflater inflater;

    public VoiceListAdapter(final Context context) {
        super(context, R.layout.list_item_voice);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Maps a list row to a voice position by skipping the two header rows; row 2 is voice 0, row 5
     * is voice 3.
     */
    public int toVoiceIndex(final int index) {
        return index - 2;
    }

    @Override
    public int getCount() {
        // With four voices this gives six rows.
        return (2 + MidiPlayer.INSTANCE.getVoiceList().size());
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the list only recycles a row
        // view into a row of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(final int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public boolean isEnabled(final int index) {
        // The key and tempo rows are always clickable; a voice row follows its voice's enabled
        // flag.
        if (index == 0 || index == 1) {

            return true;
        } else {
            return MidiPlayer.INSTANCE.getVoiceList().get(toVoiceIndex(index)).isEnabled();
        }
    }

    @Override
    public View getView(final int index, final View convertView, final ViewGroup parent) {
        // Read on each call so the header rows show the current song.
        final Pattern song = MidiPlayer.INSTANCE.getSong();
        final int type = getItemViewType(index);
        switch (type) {
            case 0:
                {
                    // key
                    final View v;
                    if (convertView == null) {

                        v = inflater.inflate(R.layout.list_item_keys, parent, false);
                    } else {
                        v = convertView;
                    }
                    final TextView keysNameTextView = (TextView)v.findViewById(R.id.keysNameTextView);
                    keysNameTextView.setText(song.getChord().getName());
                    return v;
                }
            case 1:
                {
                    // tempo
                    final View v;
                    if (convertView == null) {

                        v = inflater.inflate(R.layout.list_item_tempo, parent, false);
                    } else {
                        v = convertView;
                    }
                    final TextView tempoNameTextView = (TextView)v.findViewById(R.id.tempoNameTextView);
                    tempoNameTextView.setText(song.getTempo().name());
                    return v;
                }
            default:
                {
                    // voice list item
                    final View v;
                    final VoiceViewHolder vh;
                    // Voice rows keep their VoiceViewHolder in the view tag, so a recycled view
                    // reuses its found child views and listeners.
                    if (convertView == null) {
                        v = inflater.inflate(R.layout.list_item_voice, parent, false);
                        vh = new VoiceViewHolder(getContext(), this, v);
                        v.setTag(vh);
                    } else {
                        v = convertView;
                        vh = (VoiceViewHolder)v.getTag();
                    }

                    final int voiceIndex = toVoiceIndex(index);
                    final NotePlayer voice = MidiPlayer.INSTANCE.getVoiceList().get(voiceIndex);
                    // Rebinding points the holder at this row's voice, since a recycled view may
                    // have shown another voice before.
                    vh.bind(voice, voiceIndex);
                    return v;
                }
        }
    }
}
