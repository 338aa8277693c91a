/*
 * Apache SSLSocketFactory subclass whose sockets come from its own TLS SSLContext rather than from
 * the truststore given to the parent constructor. That context is initialized with one
 * TrustAllManager and no key managers. Both createSocket overloads delegate to the context's
 * socket factory.
 */
package com.lenovo.homecloud.asynctask;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import com.lenovo.homecloud.network.TrustAllManager;

class TrustAllSocketFactory extends SSLSocketFactory {

	final ChunkDownloader chunkDownloader;
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(
		ChunkDownloader chunkDownloader, KeyStore truststore)
		throws NoSuchAlgorithmException, KeyManagementException,
		KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		this.chunkDownloader = chunkDownloader;
		// The field initializer has already created the context, and getInstance throws
		// NoSuchAlgorithmException if TLS is unavailable. This init must finish before any
		// createSocket call.
		sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
							   boolean autoClose) throws IOException {
		// Layers TLS over an existing socket to host and port; autoClose decides whether closing
		// the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
