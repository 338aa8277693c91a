/*
 * Handles a click on the create control of NewFileActivity. It validates the typed name, shows the
 * wait dialog and starts a folder-add request, keeping the task in requestTask so
 * DialogKeyListener can cancel it.
 */
package com.lenovo.homecloud;

import android.view.View;

import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

class CreateClickListener implements View.OnClickListener {
    final NewFileActivity activity;

    CreateClickListener(NewFileActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // An empty name, or one that checkFileName rejects, ends the click with no request and no
        // dialog.
        if (!this.activity.nameInput.getText().toString().equals("")) {
            if (FileTools.checkFileName(activity,
                    this.activity.nameInput.getText().toString(), true)) {
                this.activity.waitDialog.show();
                // With a usable parent path, the name is appended after a slash and sent by
                // dirAdd; for example, parent photos and name trip give photos/trip. Otherwise the
                // bare name goes to publicDirAdd.
                if (FileTools.stripPrefixMarker(this.activity.path) != null && !"|".equals(FileTools.stripPrefixMarker(this.activity.path))) {
                    this.activity.folderPath = FileTools
                            .stripPrefixMarker(this.activity.path) + "/" + this.activity.nameInput.getText().toString();
                    this.activity.requestTask = ServiceRequestFactory
                            .getInstance().dirAdd(this.activity.folderPath, this.activity);
                    return;
                }
                this.activity.folderPath = this.activity.nameInput.getText().toString();
                this.activity.requestTask = ServiceRequestFactory
                        .getInstance().publicDirAdd(this.activity.folderPath, this.activity);
            }
        }
    }
}
