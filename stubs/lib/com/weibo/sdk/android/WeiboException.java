/*
 * Stand-in for com.weibo.sdk.android.WeiboException of the Weibo SDK.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
