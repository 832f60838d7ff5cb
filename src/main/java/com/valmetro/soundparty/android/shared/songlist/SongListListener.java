/*
 * Declares the events a song list reports: selection, a song added or removed, a moved checked
 * position, a changed count and changed data.
 */
package com.valmetro.soundparty.android.shared.songlist;

import com.valmetro.soundparty.codec.Pattern;

public interface SongListListener
{
    /**
     * Shared instance whose methods all do nothing. It can be held wherever a listener is required
     * but no events need handling, so events can be fired without a null check.
     */
    SongListListener NO_OP = new SongListListener()
    {
        @Override
        public void onSongSelected(Pattern pattern)
        {
        }

        @Override
        public void onSongAdded(String url)
        {
        }

        @Override
        public void onSongRemoved(String path)
        {
        }

        @Override
        public void onPositionChanged(int newCheckedPosition)
        {
        }

        @Override
        public void onCountChanged(int count)
        {
        }

        @Override
        public void onDataChanged()
        {
        }
    };

    void onSongSelected(Pattern pattern);
    void onSongAdded(String url);
    void onSongRemoved(String path);
    void onPositionChanged(int newCheckedPosition);
    void onCountChanged(int count);
    void onDataChanged();
}
