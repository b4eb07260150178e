package cn.rentetix.client.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that delegates to the platform's default verification.
 */
public class LawyerHostnameVerifier implements HostnameVerifier {
  /**
   * The platform default is fetched on every call, so replacing it later changes this result too.
   */
  @Override public boolean verify(String hostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
