/*
 * Declares the events a song list reports: a song selected or failed to load, the list shown with
 * its count, a changed count, the storage settings prompt and a storage error.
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
        public void onStorageError(String error)
        {
        }

        @Override
        public void onSongLoadFailed(String songName)
        {
        }

        @Override
        public void onListShown(int songCount)
        {
        }

        @Override
        public void onCountChanged(int count)
        {
        }

        @Override
        public void onStoragePromptShown()
        {
        }
    };

    void onSongSelected(Pattern pattern);
    void onStorageError(String error);
    void onSongLoadFailed(String songName);
    void onListShown(int songCount);
    void onCountChanged(int count);
    void onStoragePromptShown();
}
