/*
 * Chooses the trust manager for SFHttpRequest's TLS context from a flag: the platform's default
 * X509 manager, or an anonymous one whose checks all return normally.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.httputils;

import java.security.GeneralSecurityException;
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
     * The platform's default trust manager when verify is true; otherwise a trust manager
     * that accepts every certificate (SFHttpRequest asks for no verification).
     */
    public static TrustManager get(String name, boolean verify) {
        if (verify) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                // The factory can return managers of several kinds; only the first
                // X509TrustManager is used.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Setup failures are rethrown unchecked, so callers handle no checked exception.
                throw new IllegalStateException(e);
            }
            // Reached only when the factory yields no X509TrustManager; nothing else is tried.
            throw new IllegalStateException("No X509TrustManager available");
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
