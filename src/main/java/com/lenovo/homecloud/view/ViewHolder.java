/*
 * Caches a MenuListAdapter row's TextView in the row's tag so recycled rows skip findViewById.
 */
package com.lenovo.homecloud.view;

import android.widget.TextView;

class ViewHolder {
  final MenuListAdapter adapter;

  ViewHolder(MenuListAdapter adapter) {
    this.adapter = adapter;
  }

  TextView text;
}
