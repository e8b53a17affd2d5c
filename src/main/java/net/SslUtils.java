/*
 * Builds an SSL socket factory and a hostname verifier that both defer to the platform's own
 * defaults.
 */
package net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Backs the context with the default trust managers and a fresh SecureRandom; any failure is
     * wrapped in a RuntimeException, so callers handle no checked exceptions.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] tm = createTrustManagers();
            sslContext.init(null, tm, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This verifier delegates every check to the platform default captured at class load, so it
     * accepts only the hosts that verifier accepts.
     */
    public static HostnameVerifier createPlatformVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return PLATFORM_HOSTNAME_VERIFIER.verify(s, sslSession);
            }
        };
    }

    /**
     * Initialising with a null KeyStore makes the factory use the default system trust store; the
     * GeneralSecurityException is wrapped unchecked as in createSslSocketFactory.
     */
    private static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
