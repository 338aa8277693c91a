package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

/**
 * The listener class for the account list items.
 */

class ForgetPasswordAccountItemClickListener implements AdapterView.OnItemClickListener {

    final UserForgetPasswordActivity activity;

    ForgetPasswordAccountItemClickListener(UserForgetPasswordActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
        // The row tag holds the account string, which ForgetPasswordAccountListAdapter.getView sets.
        activity.accountInput.setText((String) view.getTag());
        // Puts the cursor at the end of the filled text.
        activity.accountInput.setSelection(activity.accountInput.getText().length());
        // Closes the popup only if it exists and is showing.
        if (activity.accountPopup != null && activity.accountPopup.isShowing())
            activity.accountPopup.dismiss();
    }

}
