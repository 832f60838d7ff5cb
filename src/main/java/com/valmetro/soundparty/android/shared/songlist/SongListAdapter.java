/*
 * Adapts a list of song names to a ListView, keeps the names in NaturalComparator order and
 * highlights the checked row. ArrayAdapter keeps the given list as its backing store. insertSorted
 * can therefore binary-search the songs field and then insert through the adapter into that same
 * list. getView colors each row by comparing it with the ListView's checked position, using two
 * colors resolved once in the constructor.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.core.NaturalComparator;

import java.util.Collections;
import java.util.List;

public class SongListAdapter extends ArrayAdapter
{
    private final ListView listView;
    private final List<String> songs;
    private final LayoutInflater inflater;

    private final int defaultColor;
    private final int selectedColor;

    public SongListAdapter(ListView listView, Context context, List<String> songs)
    {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, songs);
        this.listView = listView;
        this.songs = songs;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Drawable background = listView.getBackground();
        // Unchecked rows reuse the list's own background color when it is a plain color, and
        // otherwise use white.
        this.defaultColor = (background instanceof ColorDrawable) ? ((ColorDrawable) background).getColor() : Color.WHITE;

        Resources.Theme currentTheme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // Gray is used when the theme does not define colorPrimaryLight.
        this.selectedColor = (currentTheme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true))
                ? typedValue.data : Color.GRAY;
    }

    public boolean contains(String name)
    {
        // getPosition gives -1 for an absent name, so this is a linear equality search.
        return getPosition(name) != -1;
    }

    @Override
    public void add(Object object)
    {
        // Routing add through insertSorted keeps the order and skips duplicates; a non-String
        // argument throws ClassCastException.
        insertSorted((String) object);
    }

    /**
     * Requires songs to be sorted by NaturalComparator already; otherwise binarySearch can report
     * a wrong index.
     */
    public void insertSorted(String name)
    {
        // Insert at the sorted position unless the name is already present
        int index = Collections.binarySearch(songs, name, NaturalComparator.INSTANCE);
        // A missing name gives -(insertion point) - 1, so -3 means insert at index 2. A name
        // already present gives a non-negative index, and nothing is added.
        if (index < 0)
        {
            insert(name, -index - 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_song, parent, false);
        }

        String songName = (String) getItem(position);
        TextView songNameTextView = (TextView) convertView.findViewById(R.id.songNameTextView);
        songNameTextView.setText(songName);

        int backgroundColor = (position == listView.getCheckedItemPosition()) ? selectedColor : defaultColor;
        // Set on every call because a recycled view keeps the color of the row it showed before.
        convertView.setBackgroundColor(backgroundColor);

        return convertView;
    }
}
