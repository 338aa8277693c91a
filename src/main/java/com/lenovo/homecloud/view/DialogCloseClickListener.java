/*
 * Closes the account page's password prompt on click, and does nothing when the prompt is null or
 * already hidden.
 */
package com.lenovo.homecloud.view;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {
    final AccountSettingPage page;

    DialogCloseClickListener(AccountSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.passwordPrompt != null && page.passwordPrompt.isShowing()) {
            page.passwordPrompt.dismiss();
        }
    }
}
