package com.lenovo.homecloud;

import android.widget.TextView;

/**
 * Caches one account row's text views so recycled rows skip findViewById.
 */
class AccountViewHolder {
    final AccountListAdapter2 adapter;

    TextView nameView;

    TextView stateView;

    AccountViewHolder(AccountListAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }
}
