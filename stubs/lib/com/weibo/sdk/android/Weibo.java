/*
 * Stand-in for com.weibo.sdk.android.Weibo of the Weibo SDK: the handle of a Weibo sign-in. As the
 * sign-in answers cancelled (SsoHandler), the app's key and redirect url are not kept.
 */
package com.weibo.sdk.android;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
