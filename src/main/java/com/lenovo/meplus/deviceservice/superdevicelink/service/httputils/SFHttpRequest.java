/*
 * Sends HTTP GET and POST requests while holding a partial wake lock, and packs the status, body
 * and a StringReader over the body into an SFHttpRequestReult. Each request method starts the
 * result's code at -1 and clears the body to an empty string when an exception is caught, so -1
 * marks a request that produced no recorded status. On status 400 the body is handed to
 * ErrorCodeParser to fill subcode. The GET and form POST build a fresh DefaultHttpClient per call,
 * while the JSON POST uses HttpURLConnection.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import android.content.Context;
import android.os.PowerManager;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SFHttpRequest {
    /**
     * Ten seconds, applied to both the connect timeout and the socket read timeout in all three
     * methods.
     */
    private static final int DEFAULTTIMEOUT = 10 * 1000;
    private static final String TAG = "DEVICEDISCOVER";
    /**
     * Set only when verifyFlag is true and the TLS setup succeeds; it stays null otherwise.
     */
    private SSLContext mSslContext;
    private LogUtils mLog=LogUtils.getLogUtils();

    public SFHttpRequest(final boolean verifyFlag) {

        if (verifyFlag) {
            try {

                mSslContext = SSLContext.getInstance("TLS");
                // Any failure in getInstance or init is caught below and leaves the context null
                // instead of failing construction.
                mSslContext.init(
                        null,
                        new TrustManager[]{SFTrustManagerFactory.get("",
                                false)}, new SecureRandom());

            } catch (Exception e) {
                e.printStackTrace();
                mSslContext = null;
            }
        }
    }

    /**
     * Returns a populated result on success; on any exception the code stays -1 and the body is
     * empty.
     */
    public SFHttpRequestReult executeHttpGet(final Context context, String url) {
        SFHttpRequestReult res = new SFHttpRequestReult();
        res.code = -1;
        DefaultHttpClient client = null;

        // POWER_SERVICE is a static constant of Context, here reached through the instance.
        PowerManager pManager = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // The partial wake lock keeps the CPU awake during the blocking request; it is released
        // after the try block on both the success and the caught-exception path.
        mWakeLock.acquire();

        try {
            HttpParams httpParameters = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    DEFAULTTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, DEFAULTTIMEOUT);
            HttpClientParams.setRedirecting(httpParameters, true);

            // A new client is made for each call, so its connection manager must be shut down on
            // both the success and the failure path.
            client = new DefaultHttpClient(httpParameters);

            HttpGet get = new HttpGet(url);

            HttpResponse reponse = client.execute(get);

            int status = reponse.getStatusLine().getStatusCode();
            mLog.printAndSave(TAG, String.valueOf(status));

            // The body must be read before the shutdown below, because shutting down closes the
            // connection the entity streams from. Without a charset argument, EntityUtils uses the
            // entity's declared charset or its ISO-8859-1 default.
            String responseBody = EntityUtils.toString(reponse.getEntity());
            client.getConnectionManager().shutdown();

            res.code = status;
            res.body = responseBody;
            res.reader = new StringReader(responseBody);
            // Only status 400 is parsed for error_code; other error statuses keep their body but
            // leave subcode untouched.
            if (status == 400) {
                ErrorCodeParser.parse(res.body, res);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            res.body = "";
            res.reader = new StringReader("");
        }

        mWakeLock.release();

        return res;
    }

    /**
     * Posts jsonContent as the raw request body; no Content-Type header is set here.
     */
    public SFHttpRequestReult executeHttpPost(final Context context,
                                              String url, String jsonContent) {
        SFHttpRequestReult res = new SFHttpRequestReult();
        res.code = -1;

        PowerManager pManager = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        HttpURLConnection urlconnection = null;
        try {
            URL urlInfo = null;

            urlInfo = new URL(url);

            urlconnection = (HttpURLConnection) urlInfo.openConnection();

            urlconnection.setRequestMethod("POST");
            urlconnection.setDoOutput(true);
            urlconnection.setConnectTimeout(DEFAULTTIMEOUT);
            urlconnection.setReadTimeout(DEFAULTTIMEOUT);

            // getBytes() encodes with the platform default charset; a null jsonContent throws here
            // and is caught below, giving code -1.
            byte[] paramData = jsonContent.getBytes();
            OutputStream ous = urlconnection.getOutputStream();
            ous.write(paramData);
            ous.close();

            InputStream ins;
            int code = urlconnection.getResponseCode();
            // For statuses of 400 and above the body is on the error stream, because
            // getInputStream throws for them; getErrorStream may return null, hence the null
            // checks below.
            ins = code >= 400 ? urlconnection.getErrorStream() : urlconnection.getInputStream();

            ByteArrayOutputStream oss = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies the body in 1 KB chunks until read returns -1.
            while (ins != null && -1 != (len = ins.read(buffer))) {
                oss.write(buffer, 0, len);
            }
            if (ins != null) {
                ins.close();
            }

            res.code = urlconnection.getResponseCode();
            // Decodes the collected bytes with the platform default charset.
            res.body = oss.toString();
            mLog.printAndSave(TAG, jsonContent);
            res.reader = new StringReader(res.body);
            if (res.code == 400) {
                ErrorCodeParser.parse(res.body, res);
                mLog.printAndSave(TAG, res.detail);
                mLog.printAndSave(TAG, res.subcode+"");
            }
        } catch (IllegalArgumentException e) {
            mLog.printAndSave(TAG, "ill" + e.toString());
            e.printStackTrace();
            res.body = "";
            res.reader = new StringReader("");

        } catch (Exception e) {
            mLog.printAndSave(TAG, "Exception" + e.toString());
            e.printStackTrace();
            res.body = "";
            res.reader = new StringReader("");
        }

        // Disconnects on both the success and the exception path.
        if (urlconnection != null) {
            urlconnection.disconnect();
        }

        mWakeLock.release();

        return res;
    }

    /**
     * Sends nameValuePairs as a UTF-8 form body; a null list throws inside the try and yields code
     * -1.
     */
    public SFHttpRequestReult executeHttpPost(final Context context,
                                              String url, List nameValuePairs, String jsonContent) {
        SFHttpRequestReult res = new SFHttpRequestReult();
        DefaultHttpClient client = null;
        res.code = -1;

        PowerManager pManager = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        try {
            HttpParams httpParameters = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    DEFAULTTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, DEFAULTTIMEOUT);
            HttpClientParams.setRedirecting(httpParameters, true);

            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(url);
            // Re-construct the data in request
            if (!nameValuePairs.isEmpty()) {

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        nameValuePairs, "UTF-8");
                post.setEntity(entity);
                mLog.printAndSave(TAG, nameValuePairs.toString());
            }

            HttpResponse reponse = client.execute(post);
            int status = reponse.getStatusLine().getStatusCode();
            mLog.printAndSave(TAG, String.valueOf(status));

            // Decodes as UTF-8 unless the entity declares a charset, unlike the GET, which falls
            // back to ISO-8859-1.
            String responseBody = EntityUtils.toString(reponse.getEntity(),
                    "UTF-8");

            client.getConnectionManager().shutdown();

            res.code = status;
            res.body = responseBody;
            mLog.printAndSave(TAG,responseBody);
            res.reader = new StringReader(responseBody);
            if (res.code == 400) {
                ErrorCodeParser.parse(res.body, res);
                mLog.printAndSave(TAG, res.detail);
                mLog.printAndSave(TAG, res.subcode+"");
            }

        } catch (IllegalArgumentException e) {
            // HttpPost throws this for a url that isn't a valid URI, leaving code -1 and an empty
            // body.
            e.printStackTrace();
            res.body = "";
            res.reader = new StringReader("");
        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            res.body = "";
            res.reader = new StringReader("");
        }

        // Released after either path so the CPU may sleep again.
        mWakeLock.release();

        return res;
    }
}
