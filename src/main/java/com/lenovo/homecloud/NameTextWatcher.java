/*
 * Text watcher on the NewFileActivity name field. It records edit positions, moves the cursor
 * after inserted text and updates the rename button with the result of clampNameLength.
 */
package com.lenovo.homecloud;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class NameTextWatcher implements TextWatcher {
    final NewFileActivity activity;

    NameTextWatcher(NewFileActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Under the TextWatcher contract, start is the change start, before is the replaced length and
     * count is the inserted length.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("jdoe", s + "start:" + start + "  count:" + count +
                "   before:" + before);
        // An edit at start 0 leaves both stored values unchanged. Example: inserting one character
        // at 2 stores cursorPosition 2 and requestCode 1, and the selection moves to 3.
        activity.cursorPosition = start == 0 ? activity.cursorPosition : start;
        activity.requestCode = start == 0 ? activity.requestCode : count;
        if (count > 0) {
            activity.nameInput.setSelection(start + count);
        }
        this.activity.updateRenameButton(
                activity.clampNameLength(s.toString(),
                        activity.nameInput, start, count));
    }
}
