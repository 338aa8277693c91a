/*
 * Toggles the selection of one row in the local file list, then broadcasts whether every row is
 * now selected.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.content.FileListItem;

import java.util.Iterator;

class ItemSelectClickListener implements View.OnClickListener {
  final LocalFileAdapter adapter;
  private final int position;
  
  ItemSelectClickListener(LocalFileAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    // toggle the selection;
    ((FileListItem) adapter.items.get(position))
      .setSelected(!((FileListItem) adapter.items.get(position)).isSelected());
    // Starts true and turns false at the first unselected item. For example, with three items of
    // which one is unselected, the result is false.
    boolean isSelectAll = true;
    // judge whether the select is select all.
    for (Iterator iterator = adapter.items.iterator(); iterator.hasNext();) {
      FileListItem item = (FileListItem) iterator.next();
      if (!item.isSelected()) {
        isSelectAll = false;
        break;
      }
    }
    // broadcast the select-all state.
    Intent intent = new Intent("com.lenovo.homecloud.PrivateFileActivity");
    intent.putExtra("isSelectAll", isSelectAll);
    adapter.context.sendBroadcast(intent);
  }

}
