/*
 * Stand-in for ksoap2's HttpsTransportSE (ksoap2 is served by no package registry): the same
 * SOAP 1.1 POST as HttpTransportSE, to https://host:port/file. Certificates and host names are
 * checked by HttpsURLConnection's defaults, which the caller sets.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
