/*
 * Stand-in for LsfWrapper, the Java face of the vendor's native P2P library (not shipped, and
 * AndroidP2PCUP's native methods are never called): keeps the HTTP proxy that the library is to
 * use.
 */
package com.lenovo.meplus.androidp2p;

public class LsfWrapper {
	private static String sProxyHost;
	private static int sProxyPort = -1;

	public static synchronized void setNetProxy(String host, int port) {
		sProxyHost = host;
		sProxyPort = port;
	}
}
