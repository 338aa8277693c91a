/*
 * Stand-in for ComposableBody of the jbosh fork (package com.kenai.jbosh): a BOSH body that the
 * client sends. A body with no payload is a heartbeat.
 */
package com.kenai.jbosh;

public class ComposableBody extends AbstractBody {
	private final String payloadXML;

	public ComposableBody(String payloadXML) {
		this.payloadXML = payloadXML;
	}

	public boolean isHeartBeat() {
		return payloadXML == null || payloadXML.length() == 0;
	}
}
