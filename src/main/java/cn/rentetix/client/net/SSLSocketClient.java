/*
 * Supplies TLS settings for HTTPS connections: the default socket factory of HttpsURLConnection,
 * shared by the whole process, and a new LawyerHostnameVerifier on every call.
 */
package cn.rentetix.client.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS setup of the app's OkHttp client: the platform's socket factory and hostname check.
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new LawyerHostnameVerifier();
    }
}
