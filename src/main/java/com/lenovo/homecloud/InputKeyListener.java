/*
 * Turns hardware key presses in the activity's input field into mouseHandler messages. Only
 * key-down events count: Delete on an empty field, and Enter.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class InputKeyListener implements View.OnKeyListener {
	final MouseRunningActivity activity;

	InputKeyListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.i("keycode", "keycode=" + keyCode);
		// A non-empty field's Delete is left to the text watcher, which sees the shortened text.
		// The ACTION_DOWN check keeps the key-up event from sending a second message.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& activity.inputEdit.getText().length() == 0) {
			Message msg = new Message();
			msg.what = KeyEvent.KEYCODE_DEL;
			activity.mouseHandler.sendMessage(msg);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Message msg = new Message();
			msg.what = KeyEvent.KEYCODE_ENTER;
			activity.mouseHandler.sendMessage(msg);
		}
		// Returning false leaves the key for the field's own handling too.
		return false;
	}
}
