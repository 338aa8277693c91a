package com.lenovo.homecloud.network;

import java.util.EventListener;

public interface RequestListener extends EventListener {
	/**
	 * 
	 * @param code
	 *            请求Code
	 */
	public void onMessageSent(int code);

	/**
	 * 
	 * @param code
	 *            请求ID
	 * @param status
	 *            返回状态
	 * @param text
	 *            具体描述
	 */
	public void onMessageReply(int code, int status, String text);

	public void onMessageFailed(int code);
}
