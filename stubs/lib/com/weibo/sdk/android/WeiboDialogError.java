/*
 * Stand-in for com.weibo.sdk.android.WeiboDialogError of the Weibo SDK.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
