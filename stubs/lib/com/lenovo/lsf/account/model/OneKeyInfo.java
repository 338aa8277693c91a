/*
 * Stand-in for the vendor account SDK's one-key registration info: the SMS to send and where,
 * the password it registers, the query for the result, or the error that stopped it.
 */
package com.lenovo.lsf.account.model;

import java.util.List;

public class OneKeyInfo {
	private final String sendBody;
	private final List numberSendList;
	private final String password;
	private final String queryMessage;
	private final String errorMessage;

	public OneKeyInfo(String sendBody, List numberSendList, String password, String queryMessage,
			String errorMessage) {
		this.sendBody = sendBody;
		this.numberSendList = numberSendList;
		this.password = password;
		this.queryMessage = queryMessage;
		this.errorMessage = errorMessage;
	}

	public String getSendBody() {
		return sendBody;
	}

	public List getNumberSendList() {
		return numberSendList;
	}

	public String getPassword() {
		return password;
	}

	public String getQueryMessage() {
		return queryMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
