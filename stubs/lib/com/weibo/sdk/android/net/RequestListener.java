/*
 * Stand-in for com.weibo.sdk.android.net.RequestListener of the Weibo SDK: the reply to a Weibo
 * API request.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
