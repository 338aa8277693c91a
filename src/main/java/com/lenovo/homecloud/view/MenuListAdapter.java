/*
 * Renders each ProgressData item of a MenuPanel's list as one TextView with a left compound icon.
 * Row views are reused through a ViewHolder kept in the row's tag. Text alignment follows the
 * panel's textCenter flag, and an item with an icon but no text is centered through left padding
 * instead.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.ProgressData;

import java.util.List;

/**
 * Items must be ProgressData. getIconResId is used as a drawable resource id and getTextResId as a
 * string resource id; 0 means none.
 */
public class MenuListAdapter extends ArrayAdapter {
  final MenuPanel panel;

  public MenuListAdapter(MenuPanel panel, Context context, int textViewResourceId, List objects) {
    super(context, textViewResourceId, objects);
    this.panel = panel;
    // The row layout inflated for every item; it must contain R.id.textView.
    itemLayoutId = textViewResourceId;
    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    ProgressData topItem = (ProgressData) getItem(position);
    ViewHolder holder = null;
    if (v == null) {
      v = inflater.inflate(itemLayoutId, parent, false);
      holder = new ViewHolder(this);

      holder.text = (TextView) v.findViewById(R.id.textView);
      // Gravity is applied only when a row is first created, so recycled rows keep the alignment
      // they were built with.
      if (panel.textCenter) {
        holder.text.setGravity(Gravity.CENTER);
      }
      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }
    // The icon is reset on every bind because rows are recycled; an icon id of 0 removes the
    // drawable.
    holder.text.setCompoundDrawablesWithIntrinsicBounds(topItem.getIconResId(), 0, 0, 0);
    if (topItem.getTextResId() != 0) {
      holder.text.setText(topItem.getTextResId());
    } else if (panel.textCenter && topItem.getIconResId() != 0) {
      // Icon-only item: center the drawable horizontally via left padding
      Drawable leftDrawable = getContext().getResources().getDrawable(topItem.getIconResId());
      int width = leftDrawable.getIntrinsicWidth();
      int parentWidth = parent.getWidth();
      // Left padding is half the leftover width; for example, a 400 px parent and a 48 px icon
      // give (400 - 48) / 2 = 176 px.
      holder.text.setPadding((parentWidth - width) / 2, 0, 0, 0);
    }
    return v;
  }

  private LayoutInflater inflater;

  private int itemLayoutId;
}
