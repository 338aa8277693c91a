/*
 * Opens network streams with URLConnection, using the connect and read timeouts given in
 * milliseconds. ImageLoaderConfig passes 5000 and 20000.
 */
package com.lenovo.homecloud.pictures.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

public class HttpDownloader extends Downloader {

    private int connectTimeout;
    private int readTimeout;

    public HttpDownloader(int connectTimeout, int readTimeout) {
        super();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    protected InputStream openNetworkStream(URI uri) throws IOException {
        // Downloader also sends ftp URIs here, so the connection may not be HTTP.
        URLConnection conn = uri.toURL().openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn.getInputStream();
    }

}
