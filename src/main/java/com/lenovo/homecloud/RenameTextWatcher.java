/*
 * Watches the rename field. It moves the cursor after inserted text, records edit positions on the
 * activity, passes each change to trimToByteLimit, and enables the rename button only for
 * non-empty text.
 */
package com.lenovo.homecloud;

import android.text.Editable;
import android.text.TextWatcher;

class RenameTextWatcher implements TextWatcher {
    final ReNameActivity activity;

    RenameTextWatcher(ReNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing "ab" at position 3 gives start 3 and count 2, so the cursor goes to 5,
        // selectionPosition becomes 3 and pendingIndex 2; edits at start 0 keep both old values.
        if (count > 0) {
            activity.nameEdit.setSelection(start + count);
        }
        activity.selectionPosition = start == 0 ? activity.selectionPosition
                : start;
        activity.pendingIndex = start == 0 ? activity.pendingIndex : count;
        activity.trimToByteLimit(s.toString(), activity.nameEdit, start, count);
        // Empty text disables the button and gives it the video_list color.
        if (s.toString() == null || s.toString().equals("")) {
            activity.renameButton.setEnabled(false);
            activity.renameButton.setTextColor(activity.getResources().getColor(R.color.video_list));
        } else {
            activity.renameButton.setEnabled(true);
            activity.renameButton.setTextColor(activity.getResources().getColor(R.color.common_button_text_color));
        }
    }
}
