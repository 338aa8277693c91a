/*
 * Turns hardware key presses in the button screen's text field into mouseHandler messages. Only
 * key-down events count: Delete on an empty field, and Enter.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class ButtonInputKeyListener implements View.OnKeyListener {
	final MouseRunningActivityButton button;

	ButtonInputKeyListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.i("keycode", "keycode=" + keyCode);
		// Delete in a non-empty field is left to the text watcher, which sees the change in text.
		// Checking for ACTION_DOWN keeps the key-up event from sending a second message.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& button.inputText.getText().length() == 0) {
			Message msg = new Message();
			msg.what = KeyEvent.KEYCODE_DEL;
			button.mouseHandler.sendMessage(msg);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Message msg = new Message();
			msg.what = KeyEvent.KEYCODE_ENTER;
			button.mouseHandler.sendMessage(msg);
		}
		// Returning false lets the field still handle the key itself.
		return false;
	}
}
