/*
 * Stand-in for LoginResultInfo of the vendor account SDK: a sign-in's result data (the token, or
 * an error code "USS-...") and the account name.
 */
package com.lenovo.lsf.account.model;

public class LoginResultInfo {
	private final String resultData;
	private final String username;

	public LoginResultInfo(String resultData, String username) {
		this.resultData = resultData;
		this.username = username;
	}

	public String getResultData() {
		return resultData;
	}

	public String getUsername() {
		return username;
	}
}
