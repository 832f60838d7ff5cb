/*
 * Extends ListView with scrollIntoView, which moves the list only when the requested row is not
 * already fully on screen; the fragment calls it after selecting a song.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SongListView extends ListView {
	public SongListView(final Context context) {
		super(context);
	}

	public SongListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SongListView(final Context context, final AttributeSet attrs,
						final int defStyle) {
		super(context, attrs, defStyle);
	}

	public SongListView(final Context context, final AttributeSet attrs, final int defStyle,
						final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void scrollIntoView(final int position) {
		boolean scrollWasNotNecessary = false;
		// Child views are indexed from the first visible position, so with row 10 at the top,
		// position 12 is child 2; a row cut off at the top or bottom still triggers setSelection.
		if (position >= getFirstVisiblePosition() && position <= getLastVisiblePosition()) {
			final View child = getChildAt(position - getFirstVisiblePosition());
			if (child != null) {
				scrollWasNotNecessary = child.getTop() >= 0 && child.getBottom() <= getHeight();
			}
		}

		if (!scrollWasNotNecessary) {
			setSelection(position);
		}
	}
}
