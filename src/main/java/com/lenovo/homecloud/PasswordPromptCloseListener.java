package com.lenovo.homecloud;

import android.view.View;

/**
 * Close button of the password help popup on the add-account screen.
 */
class PasswordPromptCloseListener implements View.OnClickListener {
    final SettingAccountAddAccountActivity activity;

    PasswordPromptCloseListener(SettingAccountAddAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissPasswordPrompt();
    }
}
