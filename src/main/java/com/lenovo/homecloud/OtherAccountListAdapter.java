/*
 * Lists other accounts, each an AccountData, showing the user name and an enabled or frozen state.
 * Rows are reused through an AccountViewHolder kept in the view tag, and each row's background is
 * chosen by position as top, bottom or center.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.homecloud.content.AccountData;

import java.util.List;

public class OtherAccountListAdapter extends BaseAdapter {
    private Context context;

    private List accounts;

    public OtherAccountListAdapter(Context context, List accounts) {
        super();
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // accounts must not be null, since size() is called on it directly.
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        if (convertView == null) {
            holder = new AccountViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.setting_account_management_other_account_layout, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.setting_management_other_account_username);
            holder.stateView = (TextView) convertView
                    .findViewById(R.id.setting_management_other_account_userstate);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        
        // A single row takes the top background because position 0 is tested before the last-row
        // check; with 3 rows, row 0 is top, row 2 is bottom and row 1 is center.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.list_light_top_selector);
        } else if (position == (getCount() - 1)) {
            convertView.setBackgroundResource(R.drawable.list_light_bottom_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.list_light_center_selector);
        }

        // The cast requires every list element to be an AccountData.
        AccountData account = (AccountData) accounts.get(position);
        holder.nameView.setText(account.getUserName());
        
        // getActive() carries the account state here. "1" shows enable, and any other value,
        // including null, shows frozen.
        String state = account.getActive();
        if("1".equals(state)){
            holder.stateView.setText(R.string.enable);
        }else{
            holder.stateView.setText(R.string.frozen);
        }
        return convertView;
    }
}
