/*
 * Mutable holder in which -1 and null mean a field was never set.
 */
package com.lenovo.homecloud.network;

public class MessageInfo {
	public int code = -1;
	public int status = -1;
	public String text = null;
	public String detail = null;
}
