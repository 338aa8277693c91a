/*
 * Stand-in for de.aflx.sardine, an Android fork of the sardine WebDAV client that no package
 * registry serves. The real com.github.lookfirst:sardine 5.12 cannot run here: it builds
 * httpclient 4.5's SSLConnectionSocketFactory, whose static AllowAllHostnameVerifier.INSTANCE is
 * missing from the older org.apache.http copy that Android (and Robolectric's android-all) loads
 * first, so SardineFactory.begin throws NoSuchFieldError. The members the app calls: GET, PUT,
 * LOCK and UNLOCK of one resource, with Basic credentials.
 */
package de.aflx.sardine;

import de.aflx.sardine.impl.io.ConsumingInputStream;

import java.io.IOException;
import java.io.InputStream;

public interface Sardine {
	ConsumingInputStream get(String url) throws IOException;

	void put(String url, InputStream dataStream) throws IOException;

	/** Takes an exclusive write lock and returns its token. */
	String lock(String url) throws IOException;

	void unlock(String url, String token) throws IOException;
}
