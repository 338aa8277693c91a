/*
 * Opens the detail screen for a tapped account and passes the account object from the activity's
 * list as the "account" extra.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final SettingAccountManagementAccountActivity activity;

    AccountItemClickListener(SettingAccountManagementAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        Log.i("setting", "position:  " + position);
        Intent intent = new Intent();
        intent.setClass(activity,
                SettingAcountMangeOtherAcountActivity.class);
        // The position indexes accountList directly, so that list must stay in the same order as
        // the adapter's rows.
        intent.putExtra("account", (Parcelable) activity.accountList.get(position));
        // Request code 14 sends the result back to this activity's onActivityResult.
        activity.startActivityForResult(intent, 14);
    }
}
