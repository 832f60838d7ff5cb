/*
 * Decides which playback controls are enabled, given the loading state, the track count or a
 * menu-disabled flag.
 */
package com.valmetro.soundparty.android.controls;

public interface PlaybackState {

    boolean isSideEnabled(boolean loading, int trackCount);

    boolean isMenuEnabled(boolean menuDisabled, boolean loading);

    boolean isMoreEnabled(boolean loading, int trackCount);

}
