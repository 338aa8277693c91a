/*
 * Ignores the typed constraint and returns the adapter's whole item list as the result. The
 * adapter then redraws when there are items, or is invalidated when the list is empty.
 */
package com.lenovo.homecloud;

import android.widget.Filter;

import java.util.ArrayList;

class AccountListFilter extends Filter {
  final AutoCompleteAdapter adapter;

  AccountListFilter(AutoCompleteAdapter adapter) {
    this.adapter = adapter;
  }

  protected Filter.FilterResults performFiltering(CharSequence constraint) {
	  FilterResults results = new Filter.FilterResults();
    // Creating an empty list here lets size() be read safely and leaves the adapter with a
    // non-null list after the first filter pass.
    if (this.adapter.items == null)
      this.adapter.items = new ArrayList();
    results.values = this.adapter.items;
    results.count = this.adapter.items.size();
    return results;
  }

  protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
    // A count of 0 invalidates the adapter, so an empty list reads as no data, not as changed
    // data.
    if (results.count > 0) {
      this.adapter.notifyDataSetChanged();
      return;
    }
    this.adapter.notifyDataSetInvalidated();
  }
}
