/*
 * Stand-in for WeiboInfo of the vendor account SDK: a Weibo user's screen name and picture.
 */
package com.lenovo.lsf.account.model;

public class WeiboInfo {
	private String screenName;
	private String profileImageUrl;

	public WeiboInfo() {
	}

	public WeiboInfo(String screenName, String profileImageUrl) {
		this.screenName = screenName;
		this.profileImageUrl = profileImageUrl;
	}

	public String getScrrenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}
