/*
 * Stand-in for org.jivesoftware.smack.BOSHConnection (Smack's BOSH module, which no registry
 * serves for Smack 3.x). The BOSH transport itself is not part of the stand-in: connect() fails
 * with an XMPPException, and Smackable goes back to its direct TCP connection on the next attempt.
 */
package org.jivesoftware.smack;

public class BOSHConnection extends XMPPConnection {

	public BOSHConnection(BOSHConfiguration config) {
		super(config);
	}

	@Override
	public void connect() throws XMPPException {
		throw new XMPPException("BOSH transport not available");
	}
}
