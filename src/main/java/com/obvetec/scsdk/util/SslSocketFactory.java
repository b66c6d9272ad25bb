package com.obvetec.scsdk.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * The REST client's TLS sockets: they trust the certificates of the given trust store (its CA
 * entry is named by alias) and check the host name against them.
 */
public class SslSocketFactory extends cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory {

    public SslSocketFactory(KeyStore trustStore, String alias) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The superclass builds its TLS context trusting the certificates in trustStore.
        super(trustStore);
    }
}
