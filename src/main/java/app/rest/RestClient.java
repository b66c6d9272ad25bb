/*
 * Wraps one shared asynchronous HTTP client that posts to paths under a fixed API base. Requests
 * made after initSsl use a socket factory built from a certificate bundled as a raw resource.
 * Because the client is static, its timeout and SSL settings apply to every caller.
 */
package app.rest;

import android.content.Context;

import app.config.AppConstants;
import app.resourceids.ResourceIds;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.SslSocketFactory;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class RestClient {
  private static final String TAG = "ScRestClient";

  private static AsyncHttpClient client = new AsyncHttpClient();
  static {
    // The timeout is given in milliseconds, so 60 * 1000 is 60 seconds.
    client.setTimeout(60 * 1000);
  }

  public static void post(Context context, String url, HttpEntity entity,
                         String contentType, AsyncHttpResponseHandler responseHandler) {
    client.post(context, getAbsoluteUrl(url), entity, contentType, responseHandler);
  }

  /**
   * The relative path is appended as is, and the base already ends in a slash, so a path that
   * starts with a slash gives a doubled slash.
   */
  private static String getAbsoluteUrl(String relativeUrl) {
    return "https://api.service.example:2358/api/v3/" + relativeUrl;
  }

  public static void initSsl(Context signupActivity) {
      KeyStore localTrustStore = null;
      InputStream in = null;

      // Each checked failure inside is logged, wrapped in KeyStoreException and caught by the
      // outer block. None of these escapes initSsl, and the client keeps its previous socket
      // factory.
      try {
        try {
          localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
          in = signupActivity.getResources().openRawResource(ResourceIds.RawIds.ca);
          // The store password comes from a constant and must match the bundled resource;
          // otherwise load throws and no factory is installed.
          localTrustStore.load(in, AppConstants.ca.toCharArray());

            client.setSSLSocketFactory(new SslSocketFactory(localTrustStore, "ca"));

        } catch (IOException e) {
          AppLog.logErrorWithThrowable(TAG, "IOException", e);
          throw new KeyStoreException(e);
        } catch (CertificateException e) {
          AppLog.logErrorWithThrowable(TAG, "CertificateException", e);
          throw new KeyStoreException(e);
        } catch (NoSuchAlgorithmException e) {
          AppLog.logErrorWithThrowable(TAG, "NoSuchAlgorithmException", e);
          throw new KeyStoreException(e);
        } catch (KeyManagementException e) {
          AppLog.logErrorWithThrowable(TAG, "KeyManagementException", e);
          throw new KeyStoreException(e);
        } catch (UnrecoverableKeyException e) {
          AppLog.logErrorWithThrowable(TAG, "UnrecoverableKeyException", e);
          throw new KeyStoreException(e);
        } finally {
            // Runs on success and on failure, so the resource stream is closed before any wrapped
            // exception reaches the outer handler.
            AsyncHttpClient.silentCloseInputStream(in);
        }
      } catch (KeyStoreException e) {
        AppLog.logErrorWithThrowable(TAG, "Unable to initialize key store", e);
      }
  }
}
