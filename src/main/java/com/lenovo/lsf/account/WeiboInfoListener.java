/*
 * Receives the Weibo user-info reply and always continues the login. On success the response is
 * parsed into WeiboInfo; on a Weibo error or an IO failure an empty WeiboInfo is used instead.
 * Every path starts a WeiboSsoLoginTask with the user id, name and access token given at
 * construction, so a failed profile lookup never stops the sign-in.
 */
package com.lenovo.lsf.account;

import android.util.Log;

import com.lenovo.lsf.account.model.WeiboInfo;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

class WeiboInfoListener
  implements RequestListener
{
  public void onComplete(String response)
  {
    Log.i("devlog", "get weiboInfo ok");
    // The raw response is parsed by PsXmlDataToolkit.
    WeiboInfo winfo = PsXmlDataToolkit.parseWeiboInfo(response);
    Log.d("devlog", " userapi.show : userInfo raw== " + response);
    Log.d("devlog", " userapi.show : winfo == " + winfo);
    // The task is an inner class of PsLoginActivity, so it is created through the stored activity
    // instance.
    this.activity.new WeiboSsoLoginTask(userId, userName, accessToken, winfo).execute(new Void[0]);
  }

  public void onError(WeiboException exception)
  {
    Log.d("PsLoginActivity", " onError : " + exception);
    // An empty WeiboInfo lets the login go ahead without profile details.
    WeiboInfo winfo = new WeiboInfo();
    this.activity.new WeiboSsoLoginTask(userId, userName, accessToken, winfo).execute(new Void[0]);
  }

  public void onIOException(IOException exception)
  {
    Log.d("PsLoginActivity", " onIOException " + exception);
    WeiboInfo winfo = new WeiboInfo();
    this.activity.new WeiboSsoLoginTask(userId, userName, accessToken, winfo).execute(new Void[0]);
  }

  WeiboInfoListener(PsLoginActivity activity, String userId, String userName, Oauth2AccessToken accessToken)
  {
    this.activity = activity;
    this.userName = userName;
    this.userId = userId;
    this.accessToken = accessToken;
  }

  private final PsLoginActivity activity;
  private final Oauth2AccessToken accessToken;
  private final String userId;
  private final String userName;
}
