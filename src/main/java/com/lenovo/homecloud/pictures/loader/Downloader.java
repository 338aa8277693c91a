/*
 * Supplies image bytes for a URI, chosen by scheme. http, https and ftp go to the subclass's
 * network stream. file is opened as a buffered URL stream. Any other scheme goes to
 * openUnsupportedStream.
 */
package com.lenovo.homecloud.pictures.loader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public abstract class Downloader {

	protected abstract InputStream openNetworkStream(URI uri) throws IOException;

	public InputStream openStream(URI uri) throws IOException {

		// The match is case-sensitive. A URI without a scheme gives null here and falls through to
		// openUnsupportedStream.
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme))
			return openNetworkStream(uri);
		if ("file".equals(scheme))
			return openFileStream(uri);

		return openUnsupportedStream(uri);
	}

	/**
	 * Returns null by default; subclasses may override this to handle more schemes.
	 */
	protected InputStream openUnsupportedStream(URI uri) {
		return null;
	}

	protected InputStream openFileStream(URI uri) throws IOException {
		return new BufferedInputStream(uri.toURL().openStream());
	}
}
