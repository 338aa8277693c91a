/*
 * Stand-in for BOSHClient of the jbosh fork (package com.kenai.jbosh): the members that
 * BoshMonitor's heartbeat calls on the client handed to it. Nothing in the app creates a BOSH
 * client (the BOSH transport is not part of the Smack stand-in), so this is the type only.
 */
package com.kenai.jbosh;

public interface BOSHClient {
	/** Asks the connection manager to hold requests for up to wait seconds. */
	void sendWait(long wait);

	/** Sends an empty body, which keeps the session alive. */
	void sendEmptyRequest();
}
