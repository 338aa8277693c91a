/*
 * Contract shared by task runnables: numeric error codes, each paired by name with a reason string
 * recorded on the message, a prepareClose hook, and state enums.
 */
package com.lenovo.androidp2p.handler;

public interface P2PTaskRunnable extends Runnable {
	/**
	 * Zero marks success; reasons with a leading space are appended after the task id, while the
	 * cancel reason, ending in a space, goes before it.
	 */
	int ERROR_NUM_SUCCESS = 0;
	String ERROR_REASON_SUCCESS = "success";

	int ERROR_NUM_READ_ERROR = 1;
	String ERROR_REASON_FAILED = "failed";

	int ERROR_NUM_USER_CANCLE = 2;
	String ERROR_REASON_USER_CANCLE = "user cancle task ";

	int ERROR_NUM_CONNECT_JETTY_FAILED = 3;
	String ERROR_REASON_CONNECT_JETTY_FAILE = " connect to jetty server failed.";

	int ERROR_NUM_CONNECT_RELAY_FAILED = 4;
	String ERROR_REASON_CONNECT_RELAY_FAILE = " connect to relay server failed.";

	int ERROR_NUM_CONNECT_PROXY_FAILED = 5;
	String ERROR_REASON_CONNECT_PROXY_FAILED = " send http connect to proxy server meet error.";

	int ERROR_NUM_RELAY_SERVER_DISCONNECT = 6;
	String ERROR_REASON_RELAY_SERVER_DISCONNECT = " relay server interrupt socket";

	void prepareClose();

	enum WorkingState {
		STATE_INIT, STATE_PROXY, STATE_BINDING, STATE_WORKING, STATE_TERMINATE
	}

	enum ReadorWrite {
		TYPE_READ, TYPE_WRITE
	}

	enum ServerType {
		TYPE_RELAY, TYPE_JETTY, Type_LOCAL
	}

	enum JettyReConnectState {
		STATE_NOT_NEEDTO_RECONNECT, STATE_NEEDTO_RECONNECT, STATE_RECONNECT_FAILED
	}
}
