/*
 * Shows an array of strings as plain one-line list rows and paints the row at the owning
 * ListView's checked position in a highlight colour, and every other row in the list's own
 * background colour. Both colours are resolved once in the constructor, so the ListView and theme
 * must be set up before the adapter is built. After that, getView only compares each position with
 * the current checked position.
 */
package com.valmetro.soundparty.android.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.R;

public class CheckedListAdapter extends ArrayAdapter<String>
{
  ///////////////////////////////////////////////////////////////////////////
  // Private data members
  ///////////////////////////////////////////////////////////////////////////
  private final ListView listView;
  /**
   * Taken from the ListView's background when it is a plain ColorDrawable, otherwise white. A
   * later change to the background is not picked up.
   */
  private final int backgroundColor;
  private final int highlightColor;

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////


  public CheckedListAdapter(final Context context, final ListView listView, final String[] values)
  {
    super(context, android.R.layout.simple_list_item_1, values);
    this.listView = listView;

    final Drawable background = listView.getBackground();
    int color;
    if (background instanceof ColorDrawable)
    {
      color = ((ColorDrawable)background).getColor();
    }
    else
    {
      color = Color.WHITE;
    }
    backgroundColor = color;

    final TypedValue typedValue = new TypedValue();
    color = Color.GRAY;
    // Uses gray if the theme does not define colorPrimaryLight. Because resolveRefs is true, a
    // reference to a colour resource is followed to the colour itself.
    if (context.getTheme().resolveAttribute(R.attr.colorPrimaryLight, typedValue, true))
    {
      color = typedValue.data;
    }
    highlightColor = color;
  }

  ///////////////////////////////////////////////////////////////////////////
  // ArrayAdapter
  ///////////////////////////////////////////////////////////////////////////
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final View view = super.getView(position, convertView, parent);
    final TextView textView = (TextView)view.findViewById(android.R.id.text1);
    textView.setText(getItem(position));
    // Both branches set a colour because rows are recycled: a row that was once highlighted would
    // otherwise keep that colour. When nothing is checked, getCheckedItemPosition returns
    // INVALID_POSITION (-1), so no row matches.
    textView.setBackgroundColor(position == listView.getCheckedItemPosition() ? highlightColor : backgroundColor);
    return view;
  }
}
