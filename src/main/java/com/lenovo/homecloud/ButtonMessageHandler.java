/*
 * Runs on the looper passed in and turns queued codes into calls on the button screen's
 * connection. Arrow and center keys become named key strings, 7777 sends F4 and Delete sends BAS.
 * Code 2 sends a mouse move from arg1 and arg2, and code 16 sends the text held in obj.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

class ButtonMessageHandler extends Handler {
	final MouseRunningActivityButton button;

	public ButtonMessageHandler(MouseRunningActivityButton button, Looper looper) {
		super(looper);
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Unlisted codes are dropped.
		case KeyEvent.KEYCODE_DPAD_UP:
			button.connection.sendKey("UP");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			button.connection.sendKey("DW");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			button.connection.sendKey("LF");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			button.connection.sendKey("RT");
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			button.connection.sendKey("RTN");
			break;
		case 7777:
			button.connection.sendKey("F4");
			break;
		case KeyEvent.KEYCODE_DEL:
			button.connection.sendKey("BAS");
			break;
		case 2:
			button.connection.sendMouseMove(msg.arg1, msg.arg2);
			break;
		// obj must be non-null for code 16, since toString is called on it.
		case 16:
			button.connection.sendUtf8(msg.obj.toString());
			break;
		default:
			break;
		}

	}
}
