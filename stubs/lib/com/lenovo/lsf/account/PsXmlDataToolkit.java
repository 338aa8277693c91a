/*
 * Stand-in for PsXmlDataToolkit of the vendor account SDK: reads a Weibo user (the users/show
 * reply, JSON) into a WeiboInfo.
 */
package com.lenovo.lsf.account;

import com.lenovo.lsf.account.model.WeiboInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PsXmlDataToolkit {
	public static WeiboInfo parseWeiboInfo(String response) {
		try {
			JSONObject user = new JSONObject(response);
			return new WeiboInfo(user.optString("screen_name"), user.optString("profile_image_url"));
		} catch (JSONException e) {
			return new WeiboInfo();
		}
	}
}
