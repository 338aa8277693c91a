package com.lenovo.homecloud;

import android.widget.Filter;

import java.util.ArrayList;

class AccountListFilter extends Filter {
  final AutoCompleteAdapter adapter;

  AccountListFilter(AutoCompleteAdapter paramAutoCompleteAdapter) {
    this.adapter = paramAutoCompleteAdapter;
  }

  /**
   * Ignores the typed text. Every query returns the whole items list, created empty if it was
   * null.
   */
  protected Filter.FilterResults performFiltering(CharSequence paramCharSequence) {
	  FilterResults localFilterResults = new Filter.FilterResults();
    if (this.adapter.items == null)
      this.adapter.items = new ArrayList();
    localFilterResults.values = this.adapter.items;
    localFilterResults.count = this.adapter.items.size();
    return localFilterResults;
  }

  protected void publishResults(CharSequence paramCharSequence, Filter.FilterResults paramFilterResults) {
    // An empty result invalidates the adapter instead of just notifying a change.
    if (paramFilterResults.count > 0) {
      this.adapter.notifyDataSetChanged();
      return;
    }
    this.adapter.notifyDataSetInvalidated();
  }
}
