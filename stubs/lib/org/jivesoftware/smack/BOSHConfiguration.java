/*
 * Stand-in for org.jivesoftware.smack.BOSHConfiguration (Smack's BOSH module, which no registry
 * serves for Smack 3.x): the connection settings. The BOSH endpoint's scheme and path are not kept,
 * as the stand-in has no BOSH transport to reach it.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.proxy.ProxyInfo;

public class BOSHConfiguration extends ConnectionConfiguration {

	public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
		super(host, port, xmppDomain);
	}

	public BOSHConfiguration(boolean https, String host, int port, String filePath, ProxyInfo proxy,
			String xmppDomain) {
		super(host, port, xmppDomain, proxy);
	}
}
