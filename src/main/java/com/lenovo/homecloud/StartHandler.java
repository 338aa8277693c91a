/*
 * Handler for the start screen. If the user agreement is still to be shown, message 0 opens the
 * agreement screen for a result. Otherwise it saves the screen size, opens device search and
 * finishes the start screen. Other messages are ignored.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;

/**
 * A Handler class for handling messages.
 * 
 * @see Handler
 */
class StartHandler extends Handler {

	final StartActivity activity;

	/**
	 * Constructor for Handler
	 * 
	 * @param startActivity
	 *            The actual activity
	 */
	StartHandler(StartActivity startActivity) {
		this.activity = startActivity;
	}

	/**
	 * 这个是处理handler事件的方法，通过发送不同的消息给handler，handler根据消息内容调用相应的程序，同时也可以向UI线程反馈消息实现UI
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (SharedPrefsHelper.isLenovoUserAgreementVisible()) { // show the user agreement first
				Intent intent = new Intent();
				intent.setClass(activity, DescriptionTabActivity.class);
				// Request code 24 marks the agreement result when it comes back to the start
				// activity.
				activity.startActivityForResult(intent, 24);
			} else {
				// 获取屏幕的分辨率信息，保存到应用中
				SessionState.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				((BeaconApplication) activity.getApplication()).setScreenWidth(SessionState.screenWidth);
				SessionState.screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				((BeaconApplication) activity.getApplication()).setScreenHeight(SessionState.screenHeight);
				// 跳转至查找设备界面
				Intent intent = new Intent(activity, FindDeviceActivity.class);
				activity.startActivity(intent);
				// Finishing right after starting the next screen removes the start screen from the
				// back stack. The transition override then applies to this switch.
				activity.finish();
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		default:
			break;
		}
	}
}
