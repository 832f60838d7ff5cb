/*
 * Caches the child views of one voice row, fills them from a NotePlayer, and turns the row's
 * isolate and mute checkboxes into calls on the MidiPlayer singleton. The adapter creates one
 * holder per inflated row and calls bind whenever the row is shown for a voice. Clicks use the
 * index from the latest bind, then ask the adapter to redraw so every row reflects the player's
 * new state.
 */
package com.valmetro.soundparty.android.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.model.NotePlayer;

public class VoiceViewHolder implements View.OnClickListener {
    private final TextView voiceNumberView;
    private final String voiceLabel;
    private final TextView soundLabelView;
    private final TextView soundValueView;
    private final TextView notesLabelView;
    private final TextView notesValueView;
    private final TextView pitchLabelView;
    private final TextView pitchValueView;
    private final TextView volumeLabelView;
    private final TextView volumeValueView;
    private final CheckBox isolateBox;
    private final CheckBox muteBox;
    /**
     * Notified after each checkbox change so all visible rows are rebound.
     */
    private final VoiceListAdapter adapter;

    /**
     * Resolved colour values, not resource ids: primary for labels, secondary for values, disabled
     * for everything in a disabled voice.
     */
    private final int primaryColor;
    private final int secondaryColor;
    private final int disabledColor;

    /**
     * Changes on every bind because recycled rows are reused for different voices; onClick acts on
     * whichever voice was bound last.
     */
    private int voiceIndex;

    public VoiceViewHolder(final Context context, final VoiceListAdapter voiceListAdapter, final View rootView) {
        this.adapter = voiceListAdapter;
        voiceNumberView = (TextView) rootView.findViewById(R.id.voiceNumberTextView);
        voiceLabel = rootView.getResources().getString(R.string.voice);
        soundLabelView = (TextView) rootView.findViewById(R.id.soundLabelTextView);
        soundValueView = (TextView) rootView.findViewById(R.id.soundValueTextView);
        notesLabelView = (TextView) rootView.findViewById(R.id.notesLabelTextView);
        notesValueView = (TextView) rootView.findViewById(R.id.notesValueTextView);
        pitchLabelView = (TextView) rootView.findViewById(R.id.pitchLabelTextView);
        pitchValueView = (TextView) rootView.findViewById(R.id.pitchValueTextView);
        volumeLabelView = (TextView) rootView.findViewById(R.id.volumeLabelTextView);
        volumeValueView = (TextView) rootView.findViewById(R.id.volumeValueTextView);
        isolateBox = (CheckBox) rootView.findViewById(R.id.isolateCheckBox);
        muteBox = (CheckBox) rootView.findViewById(R.id.muteCheckBox);
        // One listener serves both boxes; onClick tells them apart by view id.
        isolateBox.setOnClickListener(this);
        muteBox.setOnClickListener(this);

        final Resources.Theme theme = context.getTheme();
        final TypedValue primaryColorValue = new TypedValue();
        // Each theme colour falls back to gray when the attribute does not resolve. Passing true
        // means a reference attribute is followed, so data holds the colour, not a resource id.
        if (theme.resolveAttribute(android.R.attr.textColorPrimary, primaryColorValue, true)) {
            primaryColor = primaryColorValue.data;
        } else {
            primaryColor = Color.GRAY;
        }
        final TypedValue secondaryColorValue = new TypedValue();
        if (theme.resolveAttribute(android.R.attr.textColorSecondary, secondaryColorValue, true)) {
            secondaryColor = secondaryColorValue.data;
        } else {
            secondaryColor = Color.GRAY;
        }
        final TypedValue disabledColorValue = new TypedValue();
        // Unlike the two colours above, this attribute is the app's own, so the theme in use has
        // to define it to avoid the gray fallback.
        if (theme.resolveAttribute(R.attr.textColorDisabled, disabledColorValue, true)) {
            disabledColor = disabledColorValue.data;
        } else {
            disabledColor = Color.GRAY;
        }
    }

    public void bind(final NotePlayer voice, final int voiceIndex) {
        this.voiceIndex = voiceIndex;
        // Shown numbers start at 1, so voice index 0 reads as #1.
        voiceNumberView.setText(voiceLabel + " #" + (voiceIndex + 1));
        soundValueView.setText(voice.getInstrument().getLabel());
        notesValueView.setText(voice.getNotes().getName());
        pitchValueView.setText(voice.getPitch().toString());
        volumeValueView.setText(String.valueOf(voice.getVolume()));
        // Disabled voices gray out every label and value with the single disabled colour.
        if (voice.isEnabled()) {
            voiceNumberView.setTextColor(primaryColor);
            soundLabelView.setTextColor(primaryColor);
            soundValueView.setTextColor(secondaryColor);
            notesLabelView.setTextColor(primaryColor);
            notesValueView.setTextColor(secondaryColor);
            pitchLabelView.setTextColor(primaryColor);
            pitchValueView.setTextColor(secondaryColor);
            volumeLabelView.setTextColor(primaryColor);
            volumeValueView.setTextColor(secondaryColor);
        } else {
            voiceNumberView.setTextColor(disabledColor);
            soundLabelView.setTextColor(disabledColor);
            soundValueView.setTextColor(disabledColor);
            notesLabelView.setTextColor(disabledColor);
            notesValueView.setTextColor(disabledColor);
            pitchLabelView.setTextColor(disabledColor);
            pitchValueView.setTextColor(disabledColor);
            volumeLabelView.setTextColor(disabledColor);
            volumeValueView.setTextColor(disabledColor);
        }
        // Isolation is held by the player, not the voice, so it is looked up by index.
        isolateBox.setChecked(MidiPlayer.INSTANCE.isIsolated(voiceIndex));
        muteBox.setChecked(voice.isMuted());
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.isolateCheckBox:
                // isChecked already reflects the click, so checked means the user just turned
                // isolation on.
                if (isolateBox.isChecked()) {
                    // An isolated voice is unmuted first, both on screen and in the player, before
                    // isolation is applied.
                    if (muteBox.isChecked()) {
                        muteBox.setChecked(false);
                        MidiPlayer.INSTANCE.setMuted(voiceIndex, false);
                    }
                    MidiPlayer.INSTANCE.isolateVoice(voiceIndex);
                } else {
                    MidiPlayer.INSTANCE.unisolateVoice();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.muteCheckBox:
                final boolean mute = muteBox.isChecked();
                // Mute is set directly from the new box state without touching isolation.
                MidiPlayer.INSTANCE.setMuted(voiceIndex, mute);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
