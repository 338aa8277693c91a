/*
 * Stand-in for cybergarage's HTTPServerList (no package registry serves cybergarage): the HTTP
 * servers a FileServer runs, which are stopped together.
 */
package org.cybergarage.http;

import java.util.ArrayList;

import fi.iki.elonen.NanoHTTPD;

public class HTTPServerList extends ArrayList<NanoHTTPD> {

	public void stop() {
		for (NanoHTTPD server : this)
			server.stop();
	}

	public void close() {
		// stop() has closed the servers' connections already
	}
}
