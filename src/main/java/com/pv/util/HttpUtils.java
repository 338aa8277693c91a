/*
 * Issues HTTP requests through Apache HttpClient. checkHttpHeader sends a HEAD request and tests
 * whether a named response header carries an exact value, while sendHttpRequest sends a GET and
 * returns the body of a 200 response as text. checkHttpHeader reuses one lazily created static
 * client, whereas sendHttpRequest builds a fresh client for each call and shuts it down
 * afterwards. sendHttpRequestWithRetries repeats sendHttpRequest until it yields a body or the
 * attempts run out.
 */
package com.pv.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {

    /**
     * Shared by every checkHttpHeader call once created, so the timeout of the call that creates
     * it is the only timeout ever applied to it.
     */
    private static DefaultHttpClient    sClient             = null;

    /**
     * Returns true only for a 200 response in which at least one header named headerName equals
     * headerValue exactly, case included. Any other status gives false, while transport failures
     * reach the caller as IOException.
     */
    public static boolean checkHttpHeader (String uri, String headerName, String headerValue, int timeout) throws IOException {
        boolean bMatch = false;
        if (uri == null || headerName == null || headerValue == null) {
            throw new IllegalArgumentException ("URI, header name and header value can't be null.");
        }
        log ("Checking " + uri + " header \"" + headerName + "\"for value \"" + headerValue + "\".");
        HttpHead head = new HttpHead (uri);
        // The class lock makes sure the client is created once even when several threads arrive
        // before it exists.
        synchronized (HttpUtils.class) {
            if (sClient == null) {
                DefaultHttpClient client = new DefaultHttpClient ();
                // A timeout of zero or less leaves the client with its default parameters.
                if (timeout > 0) {
                    HttpParams p = new BasicHttpParams ();
                    HttpConnectionParams.setConnectionTimeout (p, timeout);
                    HttpConnectionParams.setSoTimeout (p, timeout);
                    client.setParams (p);
                }
                sClient = client;
            }
        }
        HttpResponse response = null;
        // Requests through the single shared client run one at a time.
        synchronized (sClient) {
            response = sClient.execute (head);
        }
        if (response != null) {
            if (response.getStatusLine ().getStatusCode () == HttpStatus.SC_OK) {
                Header[] headers = response.getHeaders (headerName);
                if (headers != null) {
                    for (Header header : headers) {
                        log ("Header \"" + headerName + "\" found for " + uri + ". Value=\"" + header.getValue () + "\".");
                        // The scan stops at the first match, so the result is true if any of
                        // several same-named headers matches.
                        bMatch = header.getValue ().equals (headerValue);
                        log ("Header \"" + headerName + "\" value was " + (bMatch ? "matched." : "not matched."));
                        if (bMatch) {
                            break;
                        }
                    }
                } else {
                    log ("Header for " + uri + " did not contain \"" + headerName + "\".");
                }
            } else {
                log ("Header request for " + uri + " returned error "
                    + response.getStatusLine ().getStatusCode () + ".");
            }
        } else {
            log ("Header request for " + uri + " returned null.");
        }
        return bMatch;
    }

    /**
     * Joins the lines with "\n" and adds no trailing newline, so "a\r\nb\n" becomes "a\nb". An
     * empty stream gives "" and a read error gives null. Bytes are decoded with the platform
     * default charset.
     */
    private static String convertStreamToString (InputStream is) {
        String line = null;
        try {
            BufferedReader bReader = new BufferedReader (new InputStreamReader (is), 4096);
            StringBuilder sBuilder = new StringBuilder ();
            while ((line = bReader.readLine ()) != null) {
                if (sBuilder.length () > 0) {
                    sBuilder.append ("\n");
                }
                sBuilder.append (line);
            }
            is.close ();
            line = sBuilder.toString ();
        } catch (IOException e) {
            error ("Error converting InputStream to String.");
            line = null;
        }
        return line;
    }

    private static void error (String text) {
    }

    private static void log (String text) {
    }

    /**
     * Returns null when the status is not 200 or the socket times out; any other IOException
     * reaches the caller.
     */
    public static String sendHttpRequest (String uri, int timeout) throws IOException {
        log ("sendHttpRequest = " + uri);
        HttpGet http = new HttpGet (uri);
        DefaultHttpClient httpClient = new DefaultHttpClient ();
        if (timeout > 0) {
            HttpParams p = new BasicHttpParams ();
            HttpConnectionParams.setConnectionTimeout (p, timeout);
            HttpConnectionParams.setSoTimeout (p, timeout);
            httpClient.setParams (p);
        }
        try {
            HttpResponse response = null;
            try {
                response = httpClient.execute (http);
            } catch (SocketTimeoutException e) {
                log ("Socket Timeout " + e.toString ());
            }
            String content = null;
            if (response != null) {
                if (response.getStatusLine ().getStatusCode () == HttpStatus.SC_OK) {
                    InputStream inContent = response.getEntity ().getContent ();
                    content = convertStreamToString (inContent);
                    inContent.close ();
                    // Consuming the entity after its stream has been read releases the response
                    // before the client is shut down.
                    HttpEntity entity = response.getEntity ();
                    entity.consumeContent ();
                } else {
                    log ("Server Returns Error Response" + response.getStatusLine ().getStatusCode ());
                }
            } else {
                log ("Server response is null");
            }
            log ("HTTP Response = " + content);
            return content;
        } finally {
            // Runs on every path, including thrown exceptions, so each call's client releases its
            // connections.
            httpClient.getConnectionManager ().shutdown ();
        }
    }

    /**
     * Makes at most retries attempts, and a retries value of zero or less returns null without
     * sending anything. Only an IOException causes the 100 ms pause before the next attempt; a
     * null result from a non-200 status or a timeout is retried at once. An interrupt during the
     * pause ends the loop and returns null.
     */
    public static String sendHttpRequestWithRetries (String uri, int timeout, int retries) {
        String response = null;
        for (int i = 0; response == null && i < retries; i++) {
            try {
                response = sendHttpRequest (uri, timeout);
            } catch (IOException e) {
                error ("Failed to send Rpc request. " + e.toString ());
                try {
                    Thread.sleep (100);
                } catch (InterruptedException e2) {
                    break;
                }
            }
        }
        return response;
    }
}
