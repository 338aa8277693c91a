/*
 * Click handler whose only action is to finish the start activity.
 */
package com.lenovo.homecloud;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final StartActivity activity;

    FinishClickListener(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
