/*
 * Remembers a SongListView's scroll state and checked row so they can be put back after the list
 * is refilled. saveState must run before restoreState. The name saved with the checked row lets
 * restoreState find that row again by content, and a setPendingName call in between points it at a
 * different item instead.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.os.Parcelable;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SongListState
{
    private Parcelable scrollState = null;
    private int checkedPosition = ListView.INVALID_POSITION;
    private String checkedName = "";
    private String pendingName = "";

    private boolean hasSelection = false;

    public void saveState(SongListView list)
    {
        scrollState = list.onSaveInstanceState();
        checkedPosition = list.getCheckedItemPosition();

        // The bounds check keeps getItem from being called with a checked position past the
        // adapter's count.
        if (checkedPosition != ListView.INVALID_POSITION && checkedPosition < list.getCount())
        {
            checkedName = list.getAdapter().getItem(checkedPosition).toString();
            pendingName = checkedName;
            hasSelection = true;
        }
    }

    public void setPendingName(String name)
    {
        this.pendingName = name;
    }

    public int restoreState(SongListView list)
    {
        if (list.getCount() > 0)
        {
            if (hasSelection)
            {
                list.onRestoreInstanceState(scrollState);

                // The search runs only when the pending name differs. The loop has no break, so
                // the last equal item wins, and if nothing matches the saved position is kept.
                if (!pendingName.equals(checkedName))
                {
                    ListAdapter adapter = list.getAdapter();
                    for (int i = 0; i < adapter.getCount(); ++i)
                    {
                        Object item = adapter.getItem(i);
                        if (item.equals(pendingName))
                        {
                            checkedPosition = i;
                        }
                    }
                }

                // Example: a saved position of 7 in a list now holding 5 rows becomes 4; an
                // invalid position becomes the first row.
                if (checkedPosition > list.getCount() - 1)
                {
                    checkedPosition = list.getCount() - 1;
                }
                else if (checkedPosition == ListView.INVALID_POSITION)
                {
                    checkedPosition = 0;
                }

                return checkedPosition;
            }
            else
            {
                return 0;
            }
        }

        // An empty list yields ListView.INVALID_POSITION; a non-empty list with no saved selection
        // yields 0.
        return ListView.INVALID_POSITION;
    }
}
