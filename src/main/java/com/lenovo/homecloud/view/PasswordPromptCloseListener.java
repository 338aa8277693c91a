/*
 * Handles clicks on the close button of the password hint popup by dismissing RegisterView's
 * passwordPrompt. It does nothing when the popup was never built or is already hidden.
 */
package com.lenovo.homecloud.view;

import android.view.View;

class PasswordPromptCloseListener implements View.OnClickListener {
    final RegisterView registerView;

    PasswordPromptCloseListener(RegisterView registerView) {
        this.registerView = registerView;
    }

    @Override
    public void onClick(View v) {
        if (registerView.passwordPrompt != null && registerView.passwordPrompt.isShowing()) {
            registerView.passwordPrompt.dismiss();
        }
    }
}
