/*
 * Runs on the given looper and turns message codes into calls on the activity's client. Arrow keys
 * become UP, DW, LF and RT, DPAD center and Enter become RTN, and Delete becomes BAS. Code 2 sends
 * a mouse move from arg1 and arg2, and code 16 sends the text in obj. Any other code is ignored.
 */
package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lenovo.homecloud.mouse.MouseSender;

class MouseMessageHandler extends Handler {
	final MouseRunningActivity activity;

	public MouseMessageHandler(MouseRunningActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// DPAD center and ENTER both send RTN.
		case KeyEvent.KEYCODE_DPAD_UP:
			activity.client.sendKey("UP");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			activity.client.sendKey("DW");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			activity.client.sendKey("LF");
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			activity.client.sendKey("RT");
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			activity.client.sendKey("RTN");
			break;
		case KeyEvent.KEYCODE_ENTER:
			activity.client.sendKey("RTN");
			break;
		case KeyEvent.KEYCODE_DEL:
			activity.client.sendKey("BAS");
			break;
		case 2:
			// The client is read once into a local, so a change to activity.client cannot slip in
			// between the null check and the call.
			MouseSender client = activity.client;
			if (client != null)
				client.sendMouseMove(msg.arg1, msg.arg2);
			break;
		case 16:
			activity.client.sendUtf8(msg.obj.toString());
			break;
		default:
			break;
		}

	}
}
