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

    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Under the TextWatcher contract, cursor is the change start, add is the replaced length and
     * delete is the inserted length.
     */
    public void onTextChanged(CharSequence charSequence, int cursor, int add, int delete) {
        Log.e("jdoe", charSequence + "start:" + cursor + "  count:" + delete +
                "   before:" + add);
        // A change starting at 0 keeps the previously stored cursor and count.
        activity.cursorPosition = cursor == 0 ? activity.cursorPosition : cursor;
        activity.requestCode = cursor == 0 ? activity.requestCode : delete;
        if (delete > 0) {
            // Moves the caret to just after the inserted text.
            activity.nameInput.setSelection(cursor + delete);
        }
        this.activity.updateRenameButton(
                activity.clampNameLength(charSequence.toString(),
                        activity.nameInput, cursor, delete));
    }
}
