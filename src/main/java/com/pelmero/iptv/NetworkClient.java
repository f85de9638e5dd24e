/*
 * Supplies one shared OkHttpClient, built on first use, with 25-second connect, read and write
 * timeouts. An interceptor sends HTTPS requests aimed at LEGACY_IP_HOST to LEGACY_HOST instead.
 * The hostname verifier then accepts LEGACY_HOST only when the SHA-256 of the server's first
 * certificate, written as uppercase hex, equals LEGACY_CERT_SHA256. Every other host goes through
 * the platform's default verifier.
 */
package com.pelmero.iptv;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Shared OkHttpClient with fixed timeouts and a certificate pin for the legacy host. */
public final class NetworkClient {

    private static final int TIMEOUT_SEC = 25;
    private static OkHttpClient instance;
    private static final String LEGACY_CERT_SHA256 =
            "D21CE91A1B81EC094D23BBCF1696DD47EEEB42CAE5F9741DC3C57B2E1E9E8E66";
    private static final String LEGACY_HOST = "tv.streamhost.example";
    private static final String LEGACY_IP_HOST = "203.0.113.154";

    private NetworkClient() {}

    /**
     * Synchronized, so callers arriving together on first use still build only one client.
     */
    public static synchronized OkHttpClient get() {
        if (instance == null) {
            instance = build();
        }
        return instance;
    }

    private static OkHttpClient build() {
        return baseBuilder()
                // The legacy host is accepted only when its leaf certificate matches the
                // pinned SHA-256; every other host uses the default hostname verifier.
                .hostnameVerifier((hostname, session) -> {
                    if (!LEGACY_HOST.equalsIgnoreCase(hostname)) {
                        return HttpsURLConnection.getDefaultHostnameVerifier()
                                .verify(hostname, session);
                    }
                    try {
                        Certificate[] certs = session.getPeerCertificates();
                        // An empty chain cannot be matched, so the host is rejected.
                        if (certs.length == 0) return false;
                        byte[] digest = MessageDigest.getInstance("SHA-256")
                                .digest(certs[0].getEncoded());
                        return LEGACY_CERT_SHA256.equals(toHex(digest));
                    } catch (Exception ignored) {
                        return false;
                    }
                })
                .build();
    }

    /**
     * Two uppercase hex digits per byte; for example, bytes 0x0A and 0xFF give "0AFF", and a
     * 32-byte digest gives 64 characters. Case matters because the comparison with equals is
     * case-sensitive.
     */
    private static String toHex(byte[] value) {
        StringBuilder out = new StringBuilder(value.length * 2);
        for (byte b : value) out.append(String.format("%02X", b));
        return out.toString();
    }

    private static OkHttpClient.Builder baseBuilder() {
        return new OkHttpClient.Builder()
                // HTTPS requests addressed to the legacy IP are sent to the legacy host name instead.
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Plain HTTP to that address is left unchanged. Only the host is replaced;
                    // scheme, port, path and query are kept.
                    if (LEGACY_IP_HOST.equals(request.url().host())
                            && request.url().isHttps()) {
                        request = request.newBuilder()
                                .url(request.url().newBuilder().host(LEGACY_HOST).build())
                                .build();
                    }
                    return chain.proceed(request);
                })
                .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS);
    }
}
