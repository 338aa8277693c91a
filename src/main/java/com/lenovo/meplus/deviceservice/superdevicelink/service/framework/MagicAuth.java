/*
 * Builds GET requests to a passport web endpoint for device binding, access-token refresh,
 * verify-code detection and permitting, refusing, listing or cancelling remembered PC access, and
 * returns each response body as a JSON string. getInstance puts a configured host in front of the
 * static relative base path, so the request methods need getInstance to have run first, and every
 * caller shares that one base URL. Each public method gathers name/value pairs. buildParameter
 * appends them URL-encoded after "?", and executeGetRequest sends the request and turns an
 * IOException into an error result. Most methods log the URL with its query removed.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

import android.content.Context;

import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.JsonHelper;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.NetworkHelper;
import com.lenovo.meplus.deviceservice.superdevicelink.service.httputils.NetworkHelper.Operation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MagicAuth {
    private final String TAG = "superdevicelink1";
    /**
     * Starts as a relative path. getInstance rewrites it once, and every request method copies it
     * into a fresh buffer, so the shared static value is never appended to.
     */
    private static String BASE_HTTP_URL = "/passport/";
    private LogUtils mLog = LogUtils.getLogUtils();
    private final String PARAM_DEVICEID = "deviceID";
    private final String PARAM_PERMITDEVICEID = "permitDeviceID";
    private final String PARAM_REFUSEDEVICEID = "refuseDeviceID";
    private final String PARAM_UNREMEMBERDEVICEID = "unrememberDeviceID";
    private final String PARAM_USERID = "userID";
    private final String PARAM_ACCESSTOKEN = "accessToken";
    private final String PARAM_REFRESHTOKEN = "refreshToken";
    private final String PARAM_REMEMBER = "remember";
    private final String ACTION_BIND = "binding";
    private final String ACTION_ACCESSTOKEN = "accesstoken";
    private final String ACTION_VERIFYCODE = "approvedetect";
    private final String ACTION_PERMIT = "permit";
    private final String ACTION_REFUSE = "refuse";
    private final String ACTION_QUERYAUTHORIZED = "permit/remember";
    private final String ACTION_CANCELAUTHORIZED= "permit/unremember";

    /**
     * Callers normally use getInstance, which hands out the single holder instance; calling this
     * directly gives a separate object that uses the same static base URL.
     */
    public MagicAuth() {
    }
    public static synchronized MagicAuth getInstance(Context context) {
        if (!BASE_HTTP_URL.startsWith("http://") && !BASE_HTTP_URL.startsWith("https://")) {
            String sdlPrefix = SFUtils.getCoreConfig(context, "meplus_web", "[web]");
            BASE_HTTP_URL = sdlPrefix + BASE_HTTP_URL;
        }
        return MagicAuthHolder.magicAuth;
    }
    /**
     * The query order follows the order in which pairs are added, and remember is sent as its
     * decimal text, for example 1 becomes "remember=1".
     */
    public String authorizePcAccess(String accesstoken, String userID, String deviceID, String permitDeviceID, int remember) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_PERMIT);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accesstoken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        params.add(new BasicNameValuePair(PARAM_PERMITDEVICEID, permitDeviceID));
        params.add(new BasicNameValuePair(PARAM_REMEMBER, "" + remember));
        String url = buildParameter(temp, params);
        // Logging only the path keeps accessToken and the other values out of the saved log.
        mLog.printAndSave(TAG, "permitPcAccess: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }

    public String cancelAuthorizedPc(String accesstoken, String userID, String deviceID, String unrememberDeviceID) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_CANCELAUTHORIZED);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accesstoken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        params.add(new BasicNameValuePair(PARAM_UNREMEMBERDEVICEID, unrememberDeviceID));
        String url = buildParameter(temp, params);
        mLog.printAndSave(TAG, "cancelAuthorizedPc: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }

    public String createAccount(String deviceID) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_BIND);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        String url = buildParameter(temp, params);
        // Unlike the other methods, this one logs the full URL with its query, which here carries
        // only deviceID.
        mLog.printAndSave(TAG, "bindDevice: url=" + url);
        return executeGetRequest(url);
    }

    /**
     * Uses a refresh token rather than an access token, so it can run when no valid access token
     * is held.
     */
    public String getAccessToken(String refreshToken, String userID, String deviceID) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_ACCESSTOKEN);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_REFRESHTOKEN, refreshToken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        String url = buildParameter(temp, params);
        mLog.printAndSave(TAG, "getAccessToken: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }

    public String getVerifyCode(String accessToken, String userID, String deviceID) {
        // Logging the base first shows whether getInstance has applied the host prefix before the
        // URL is built.
        mLog.printAndSave(TAG, "getVerifyCode: heard =" + BASE_HTTP_URL);
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_VERIFYCODE);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accessToken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        String url = buildParameter(temp, params);
        mLog.printAndSave(TAG, "getVerifyCode: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }

    public String queryAuthorizedPc(String accesstoken, String userID, String deviceID) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_QUERYAUTHORIZED);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accesstoken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        String url = buildParameter(temp, params);
        mLog.printAndSave(TAG, "queryAuthorizedPc: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }


    public String refusePcAccess(String accesstoken, String userID, String deviceID, String refuseDeviceID) {
        StringBuffer temp = new StringBuffer(BASE_HTTP_URL).append(ACTION_REFUSE);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACCESSTOKEN, accesstoken));
        params.add(new BasicNameValuePair(PARAM_USERID, userID));
        params.add(new BasicNameValuePair(PARAM_DEVICEID, deviceID));
        params.add(new BasicNameValuePair(PARAM_REFUSEDEVICEID, refuseDeviceID));
        String url = buildParameter(temp, params);
        mLog.printAndSave(TAG, "refusePcAccess: url=" + withoutQuery(url));
        return executeGetRequest(url);
    }

    /**
     * Changes the caller's buffer in place. With a single pair deviceID = "a b" the result is base
     * + "action?deviceID=a+b". Names are appended as they are, and only values are encoded. An
     * empty list leaves a trailing "?".
     */
    private String buildParameter(StringBuffer temp,
                                  List<BasicNameValuePair> params) {
        temp.append("?");
        for (BasicNameValuePair param : params) {
            temp.append(param.getName());
            temp.append("=");
            temp.append(encodeValue(param.getValue()));
            // BasicNameValuePair equality compares both name and value. Every list here has
            // distinct names, so indexOf gives the current position and "&" is written after every
            // pair except the last.
            if (params.indexOf(param) != params.size() - 1) {
                temp.append("&");
            }
        }
        return temp.toString();
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null value is sent as that
     * literal word instead of failing. UTF-8 is a charset every Java runtime must support, so the
     * catch branch should not be reached in practice.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Drops the query part so that tokens are not written to the log.
    private static String withoutQuery(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * On IOException this returns an SDK error result ("-1", "40000") instead of throwing. Other
     * exceptions still propagate. Only the length of the response body is logged.
     */
    private String executeGetRequest(String url) {
        String ret = "";
        try {
            Operation operation = new Operation();
            // httpClientGet fills the Operation with the status and body, which are read from it
            // afterwards.
            NetworkHelper.httpClientGet(url,
                    operation);
            mLog.printAndSave(TAG, "getRegistInfo: Request status=" + operation.responseStatus);
            mLog.printAndSave(TAG, "getRegistInfo: Response body length="
                    + (operation.responseBody == null ? 0 : operation.responseBody.length()));
            // The body may be null, and the length log above allows for that before it is passed
            // to ensureJsonValue.
            ret = JsonHelper.ensureJsonValue(operation.responseBody);
        } catch (IOException e) {
            e.printStackTrace();
            ret = JsonHelper.setSdkResult("-1", "40000", "IOException");
        }
        return ret;
    }

    /**
     * Holder idiom: the JVM creates magicAuth lazily and thread-safely the first time
     * MagicAuthHolder is accessed, which happens in getInstance.
     */
    static class MagicAuthHolder {

        static MagicAuth magicAuth = new MagicAuth();

        private MagicAuthHolder() {
        }
    }
}
