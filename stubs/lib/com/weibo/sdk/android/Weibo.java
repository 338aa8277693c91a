/*
 * Stand-in for com.weibo.sdk.android.Weibo of the Weibo SDK: the app's key and redirect url for
 * a Weibo sign-in.
 */
package com.weibo.sdk.android;

public class Weibo {
	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}
