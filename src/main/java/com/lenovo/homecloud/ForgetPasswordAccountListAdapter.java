/*
 * List adapter that shows account strings, one row per account, for the forgot-password screen's
 * account popup. Rows are inflated once and then reused. Each row gets the configured left
 * padding, and its tag is set to its account string for the item click listener.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the list of accounts.
 */
public class ForgetPasswordAccountListAdapter extends BaseAdapter {

    final UserForgetPasswordActivity activity;

    /**
     * Elements must be Strings, because getView casts each item to String.
     */
    private ArrayList items = null;

    private LayoutInflater inflater;

    /**
     * Pixel padding for the left side of each account text. Top, right and bottom padding are
     * always 0.
     */
    private int leftPadding;

    public ForgetPasswordAccountListAdapter(
            UserForgetPasswordActivity activity,
            Context context,
            ArrayList items, int leftPadding) {
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.leftPadding = leftPadding;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is passed in. A recycled row keeps its
        // views, and every field is rewritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_item, parent, false);
        }

        TextView accountView = ((TextView) convertView.findViewById(R.id.account));
        accountView.setPadding(leftPadding, 0, 0, 0);

        String account = (String) getItem(position);
        accountView.setText(account);

        // The tag carries the account string that ForgetPasswordAccountItemClickListener reads on
        // click.
        convertView.setTag(account);

        return convertView;
    }

}
