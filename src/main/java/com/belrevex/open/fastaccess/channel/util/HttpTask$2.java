package com.belrevex.open.fastaccess.channel.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates each check to the JVM-wide default verifier, read at call time, so later
 * setDefaultHostnameVerifier changes apply here.
 */
class HttpTask$2 implements HostnameVerifier {
    final HttpTask httpTask;

    HttpTask$2(final HttpTask task){
        httpTask = task;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
     */
    @Override
    public boolean verify(String urlHostName, SSLSession session) {
        // Check the host name against the server certificate
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
    }
}
