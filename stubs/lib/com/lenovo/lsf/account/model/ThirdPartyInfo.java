/*
 * Stand-in for ThirdPartyInfo of the vendor account SDK: a third party's app key and callback
 * url.
 */
package com.lenovo.lsf.account.model;

public class ThirdPartyInfo {
	private final String appkey;
	private final String callbackurl;

	public ThirdPartyInfo(String appkey, String callbackurl) {
		this.appkey = appkey;
		this.callbackurl = callbackurl;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getCallbackurl() {
		return callbackurl;
	}
}
