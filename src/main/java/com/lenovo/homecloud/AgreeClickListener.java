/*
 * Click handler for agreeing to the user agreement: it hides the agreement from then on, commits
 * the preferences, and sends message 0 to the start activity's handler.
 */
package com.lenovo.homecloud;

import android.util.Log;
import android.view.View;

import com.lenovo.homecloud.data.SharedPrefsHelper;

class AgreeClickListener implements View.OnClickListener {

    final StartActivity activity;

    AgreeClickListener(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override
    public void onClick(View v) {
        SharedPrefsHelper.setLenovoUserAgreementVisible(false);
        SharedPrefsHelper.commitPreferences();

        // StartHandler shows the agreement on message 0 only while the flag is set, so this
        // handler must run after the flag has been cleared.
        activity.handler.sendEmptyMessage(0);
        Log.i("llx", "用户协议确定");
    }
}
