package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows account name strings, each indented by the same left padding.
 */
public class AccountListAdapter extends BaseAdapter {
  private ArrayList items;
  private int paddingLeft;
  final LoginLocalActivity activity;
  private LayoutInflater inflater;

  
public AccountListAdapter(LoginLocalActivity paramLoginLocalActivity,Context paramContext, ArrayList paramArrayList, int paramInt) {
    this.activity = paramLoginLocalActivity;
	  this.inflater = ((LayoutInflater)paramContext.
             getSystemService("layout_inflater"));
	    this.items = paramArrayList;
	    this.paddingLeft = paramInt;
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int paramInt) {
    return this.items.get(paramInt);
  }

  /**
   * Every row reports id 0, so rows can only be told apart by position or by the tag set in
   * getView.
   */
  public long getItemId(int paramInt) {
    return 0L;
  }

  /**
   * Reuses the recycled row when one is given. Items must be Strings or the cast throws. The row's
   * tag is set to the same text, so it can be read back from the view.
   */
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    View localView = paramView;
    if (localView == null)
      localView = this.inflater.inflate(R.layout.account_item, paramViewGroup, false);
    TextView localTextView = (TextView)localView.findViewById(R.id.account);
    // Also resets top, right and bottom padding to 0 on recycled rows.
    localTextView.setPadding(this.paddingLeft, 0, 0, 0);
    Object localObject = (String)getItem(paramInt);
    localTextView.setText((CharSequence)localObject);
    localView.setTag(localObject);
    return localView;
  }
}
