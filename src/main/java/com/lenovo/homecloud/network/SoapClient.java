/*
 * Static helper that issues ksoap2 SOAP calls to the device and holds its connection settings.
 * Setters keep host and ports in static fields and persist them with SharedPrefsHelper; getters
 * reload from preferences while a value is still empty or 0. callSoap chooses a timeout by message
 * code, builds a SOAP 1.1 envelope, and sends it over HTTPS when transportMode is "0001" or over
 * HTTP otherwise. It tries up to three times and returns the response text, or null.
 */
package com.lenovo.homecloud.network;

import android.text.TextUtils;

import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

public class SoapClient
{
  /**
   * Holds a %1$s placeholder for the service name; setHttpPort builds it and buildUrl reloads it
   * from preferences.
   */
  private static String baseUrl = "";
  private static String host = "";
  private static String namespaceUrl = "http://lenovo.com/hcc/%1$s";
  private static String pathFormat = "/wsc/%1$s.php?";
  /**
   * Only "0001" selects HTTPS; setHost resets this to "0000".
   */
  private static String transportMode = "0000";
  /**
   * A port of 0 means not yet loaded; the getters then read it from preferences.
   */
  private static int httpPort = 0;
  private static int httpsPort = 0;
  private static int twonkyPort = 0;
  private static int timeoutMs = 60000;

  /**
   * The timeout is a shared static field, so it must be set before callSoap builds its transport,
   * which receives it at construction.
   */
  private static void adjustTimeout(int messageCode)
  {
    // Codes 35 and 84 get 200 s, code 78 gets 120 s, and every other code gets 60 s.
    if ((35 == messageCode) || (84 == messageCode))
      timeoutMs = 200000;
    else if (78 == messageCode)
      timeoutMs = 120000;
    else
      timeoutMs = 60000;
  }

  /**
   * 调用webservice服务的公用的接口
   */
  public static String callSoap(int messageCode, String name, SoapObject body)
  {

    String methodName = MessageCodes.getName(messageCode);
    FileLog.error("WSClient", methodName);
    adjustTimeout(messageCode);

      // The namespace differs per service name, and the SOAP action is this string with the method
      // name appended with no separator.
      String nameSpace = String.format(namespaceUrl, name);
      // The HTTP path comes from the stored URL with the service name filled in; see buildUrl for
      // when access_id is added.
      String path = String.format(buildUrl(messageCode), name);
      // 110 is ksoap2's version constant for SOAP 1.1.
      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
      envelope.bodyOut = body;
      envelope.dotNet = true;
      String soapAction = nameSpace+methodName;
      String response;

      //根据参数的不同采取不一样的策略调用webservice接口
      if(transportMode.equals("0001")){//ssl加密传输
          // The HTTPS path is built from pathFormat, the host and the HTTPS port rather than from
          // the stored URL, and it always carries access_id.
          HttpsTransportSE httpsTransportSE = new HttpsTransportSE(getHost(), getHttpsPort(),
                  String.format(pathFormat, name) + "access_id=" + SessionState.getDeviceKey(),
                  timeoutMs);
          TrustAllManager.trustAllSsl();
          // Three attempts: any exception is logged, and the third failure returns null; a success
          // on any attempt returns immediately.
          for(int retryTime=3;retryTime>0;retryTime--){
              try {
                  httpsTransportSE.call(soapAction, envelope);
                    response = envelope.getResponse().toString();
                  // Responses to code 50 are not logged.
                  if(messageCode != 50)
                  {
                      FileLog.error("WSClient", response);
                  }
                  return response;
              } catch (Exception e) {
                  FileLog.error("devuser", "WSClient:  " + e);
                  if((retryTime-1)==0){
                      return null;
                  }
              }
          }
      }else{//不加密传输
          HttpTransportSE httpTransportSE=new HttpTransportSE(path,timeoutMs);
          for(int retryTime=3;retryTime>0;retryTime--){
              try {
                  httpTransportSE.call(soapAction, envelope);
                  response = envelope.getResponse().toString();
                  if(messageCode != 50)
                  {
                      FileLog.error("WSClient", response);
                  }
                  return response;
              } catch (Exception e) {
                  FileLog.error("devuser", "WSClient:  " + e);
                  if((retryTime-1)==0){
                      return null;
                  }
              }
          }
      }

    return null;
  }

  public static void setHttpPort(int httpPort) {
    SoapClient.httpPort = httpPort;
    if (SoapClient.httpPort == 80) {
      baseUrl = "http://" + getHost() + pathFormat;
    } else {
      baseUrl = "http://" + getHost() +":" + SoapClient.httpPort +  pathFormat;
    }
    SharedPrefsHelper.setPort(SoapClient.httpPort);
    SharedPrefsHelper.setUrl(baseUrl);
    SharedPrefsHelper.commitPreferences();
  }

  /**
   * A new host starts in plain HTTP until setTransportMode is called again.
   */
  public static void setHost(String host) {
    SoapClient.host = host;
    SoapClient.transportMode = "0000";
    SharedPrefsHelper.setIp(SoapClient.host);
    SharedPrefsHelper.commitPreferences();
  }

  public static void setHttpsPort(int httpsPort) {
    SoapClient.httpsPort = httpsPort;
    SharedPrefsHelper.setHttpsPort(SoapClient.httpsPort);
    SharedPrefsHelper.commitPreferences();
  }

  public static void setTwonkyPort(int twonkyPort) {
    SoapClient.twonkyPort = twonkyPort;
    SharedPrefsHelper.setTwonkyPort(SoapClient.twonkyPort);
    SharedPrefsHelper.commitPreferences();
  }

  public static void setTransportMode(String mode) {
    transportMode = mode;
  }

  /**
   * The lazy reload applies only while the field is 0, so a stored 0 is read again on each call.
   */
  public static int getHttpPort() {
    if (httpPort == 0) {
      httpPort = SharedPrefsHelper.getPort();
    }
    return httpPort;
  }

  public static int getHttpsPort() {
    if (httpsPort == 0) {
      httpsPort = SharedPrefsHelper.getHttpsPort();
    }
    return httpsPort;
  }

  public static String getHost() {
    if (TextUtils.isEmpty(host)) {
      host = SharedPrefsHelper.getIp();
    }
    return host;
  }

  public static String getTransportMode() {
    return transportMode;
  }

  public static int getTwonkyPort() {
    if (twonkyPort == 0) {
      twonkyPort = SharedPrefsHelper.getTwonkyPort();
    }
    return twonkyPort;
  }

  /**
   * Codes 0, 46, 47 and 53 use the stored URL without access_id; every other code appends the
   * session's device key. Both branches also overwrite baseUrl with the stored value.
   */
  public static String buildUrl(int messageCode) {
    String url;
    if ((messageCode == 0)
            || (messageCode == 46)
            || (messageCode == 53)
            || (messageCode == 47)) {
      baseUrl = SharedPrefsHelper.getUrl();
      url = baseUrl;
    } else {
      baseUrl = SharedPrefsHelper.getUrl();
      url = baseUrl + "access_id=" + SessionState.getDeviceKey();
    }

    return url;
  }
}
