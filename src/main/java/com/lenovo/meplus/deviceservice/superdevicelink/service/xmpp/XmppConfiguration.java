/*
 * Holds the XMPP connection settings in one lazily created instance shared by every caller of
 * getInstance: server host, domain, socket and BOSH ports, credentials, resource and a debug flag.
 * Values are set through init or single setters and read by Smackable. The instance extends
 * Observable and registers itself as its own observer, so notifyXmpp reaches its empty update
 * method.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

import java.util.Observable;
import java.util.Observer;

/**
 * 实现类配置文件的相关封装
 */
public class XmppConfiguration extends Observable implements Observer {

	private static XmppConfiguration mXmppConfiguration;
	private String user;
	private String pwd;
	private String resource;
	private String host;
	private int port;
	private int boshPort;
	private String domain;
	private boolean smackdebug;

	private XmppConfiguration() {
	}

	/**
	 * Synchronized so that concurrent first calls create and register only one instance.
	 */
	public static synchronized XmppConfiguration getInstance() {
		if (mXmppConfiguration == null) {
			mXmppConfiguration = new XmppConfiguration();
			mXmppConfiguration.register();
		}
		return mXmppConfiguration;
	}


	// registers the singleton as its own observer
	private void register() {
		// Runs only after getInstance has assigned the field, since Observable.addObserver rejects
		// null.
		this.addObserver(mXmppConfiguration);
	}

	

	public int getBoshPort() {
		return boshPort;
	}

	public String getDomain() {
		return domain;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPwd() {
		return pwd;
	}

	public String getResource() {
		return resource;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Overwrites every setting except smackdebug without notifying observers. Smackable reads
	 * host, ports and domain when doConnect runs, but user, password and resource on each login.
	 */
	public void init(final String host, final String domain, final int port,
			final int boshPort, final String userName, final String pwd,
			final String resource) {
		this.host = host;
		this.port = port;
		this.domain = domain;
		this.boshPort = boshPort;
		this.user = userName;
		this.pwd = pwd;
		this.resource = resource;
	}

	public boolean isSmackdebug() {
		return smackdebug;
	}

	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set. The notification clears the flag again, and observers receive null data.
	 */
	public void notifyXmpp() {
		this.setChanged();
		this.notifyObservers();
	}

	public void setBoshPort(int boshPort) {
		this.boshPort = boshPort;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setSmackdebug(boolean smackdebug) {
		this.smackdebug = smackdebug;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "XmppConfiguration [user=" + user + ", pwd=" + pwd
				+ ", resource=" + resource + ", host=" + host + ", port="
				+ port + ", boshPort=" + boshPort + ", domain=" + domain + "]";
	}
	
	/**
	 * Called by notifyXmpp through the self-registration; the body is empty, so notifications have
	 * no effect here.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

}
