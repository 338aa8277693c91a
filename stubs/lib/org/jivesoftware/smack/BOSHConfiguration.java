/*
 * Stand-in for org.jivesoftware.smack.BOSHConfiguration (Smack's BOSH module, which no registry
 * serves for Smack 3.x): the connection settings plus the BOSH endpoint's scheme and path.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.proxy.ProxyInfo;

public class BOSHConfiguration extends ConnectionConfiguration {
	private final boolean https;
	private final String file;

	public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
		super(host, port, xmppDomain);
		this.https = https;
		this.file = filePath;
	}

	public BOSHConfiguration(boolean https, String host, int port, String filePath, ProxyInfo proxy,
			String xmppDomain) {
		super(host, port, xmppDomain, proxy);
		this.https = https;
		this.file = filePath;
	}

	/** The connection manager's URL, e.g. http://host:7070/http-bind/. */
	public String getURI() {
		return (https ? "https://" : "http://") + getHost() + ":" + getPort() + file;
	}
}
