package com.lenovo.homecloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lenovo.homecloud.mouse.MouseSender;

/**
 * Client calls run on the given looper's thread.
 */
class MouseMessageHandler extends Handler {
	final MouseRunningActivity activity;

	public MouseMessageHandler(MouseRunningActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 19 to 23 are KeyEvent DPAD up, down, left, right and center; center and ENTER both send
		// RTN.
		case 19:
			activity.client.sendKey("UP");
			break;
		case 20:
			activity.client.sendKey("DW");
			break;
		case 21:
			activity.client.sendKey("LF");
			break;
		case 22:
			activity.client.sendKey("RT");
			break;
		case 23:
			activity.client.sendKey("RTN");
			break;
		case KeyEvent.KEYCODE_ENTER:
			activity.client.sendKey("RTN");
			break;
		case KeyEvent.KEYCODE_DEL:
			activity.client.sendKey("BAS");
			break;
		case 2:
			MouseSender client = activity.client;
			if (client != null)
				client.sendMouseMove(msg.arg1, msg.arg2);
			break;
		// 16 needs a non-null msg.obj; unlisted codes are dropped.
		case 16:
			activity.client.sendUtf8(msg.obj.toString());
			break;
		default:
			break;
		}

	}
}
