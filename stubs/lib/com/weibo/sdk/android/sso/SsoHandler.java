/*
 * Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Weibo SDK. The Weibo app and its
 * single sign-on are not there, so the sign-in answers that it was cancelled.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}
}
