/*
 * Stand-in for com.weibo.sdk.android.api.UsersAPI of the Weibo SDK. The Weibo API cannot be
 * reached, so a request reports an IOException.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/** The user's profile (users/show). */
	public void show(long uid, RequestListener listener) {
		listener.onIOException(new IOException("Weibo API not reachable"));
	}
}
