/*
 * Supplies the account name strings in items to a list, one row inflated from account_item per
 * string. The row's text view gets the adapter's left padding, and the row is tagged with its
 * account string.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
  private ArrayList items;
  private int paddingLeft;
  final LoginLocalActivity activity;
  private LayoutInflater inflater;

  
public AccountListAdapter(LoginLocalActivity activity,Context context, ArrayList items, int paddingLeft) {
    this.activity = activity;
	  this.inflater = ((LayoutInflater)context.
             getSystemService("layout_inflater"));
	    this.items = items;
	    this.paddingLeft = paddingLeft;
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int position) {
    return this.items.get(position);
  }

  public long getItemId(int position) {
    // Every row reports id 0, so callers must use the position or the row's tag to tell accounts
    // apart.
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null)
      rowView = this.inflater.inflate(R.layout.account_item, parent, false);
    TextView accountView = (TextView)rowView.findViewById(R.id.account);
    // Padding is set on every call because convertView may be a recycled row.
    accountView.setPadding(this.paddingLeft, 0, 0, 0);
    // items must hold Strings, since any other element type throws ClassCastException here.
    Object account = (String)getItem(position);
    accountView.setText((CharSequence)account);
    // The tag keeps the account string on the view so click code can read it without going back to
    // the adapter.
    rowView.setTag(account);
    return rowView;
  }
}
