/*
 * Closes the service's no-disk dialog, which it reaches through the owning status listener, when
 * the button is pressed.
 */
package com.lenovo.homecloud.network;

import android.view.View;

class RaidErrorClick implements View.OnClickListener {

    final MessageStatusListener owner;

    RaidErrorClick(MessageStatusListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.service.mNoDiskDialog.dismissDialog();
    }
}
