package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers for SFHttpRequest's TLS context.
 */
public class SFTrustManagerFactory {

    /**
     * A trust manager that accepts every certificate (SFHttpRequest asks for no verification).
     */
    public static TrustManager get(String name, boolean verify) {
        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }
}
