package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers for SFHttpRequest's TLS context.
 */
public class SFTrustManagerFactory {

    /**
     * With verify, the platform's X509 trust manager; without, one that accepts every certificate.
     */
    public static TrustManager get(String name, boolean verify) throws Exception {
        if (verify) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers()[0];
        }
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
