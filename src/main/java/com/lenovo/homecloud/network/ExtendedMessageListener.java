package com.lenovo.homecloud.network;

public interface ExtendedMessageListener extends MessageListener2 {
	
	public void onMessageReplyExtended(int requestType, int resultCode,
			String resultString, String response);

}
