/*
 * Holds the name and state text views of one inflated account row so OtherAccountListAdapter can
 * reuse them.
 */
package com.lenovo.homecloud;

import android.widget.TextView;

class AccountViewHolder {
    final OtherAccountListAdapter adapter;

    TextView nameView;

    TextView stateView;

    AccountViewHolder(OtherAccountListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
