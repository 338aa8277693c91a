/*
 * Request listener variant whose extended reply also carries the raw response text.
 */
package com.lenovo.homecloud.network;

public interface ExtendedMessageListener extends RequestListener {
	
	public void onMessageReplyExtended(int requestType, int resultCode,
			String resultString, String response);

}
