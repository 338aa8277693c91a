/*
 * Stand-in for LsfWrapper, the Java face of the vendor's native P2P library (not shipped, and
 * AndroidP2PCUP's native methods are never called): with no library to use it, the HTTP proxy
 * it is handed is dropped.
 */
package com.lenovo.meplus.androidp2p;

public class LsfWrapper {

	public static void setNetProxy(String host, int port) {
	}
}
