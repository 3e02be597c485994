/*
 * Fetches backend configuration over HTTPS on a background thread and stores the returned Parse
 * server settings in encrypted preferences. doInBackground builds an SSL context whose trust store
 * holds only the certificate read from a bundled raw resource. It then sends an authenticated GET
 * and returns the whole response body as text, or null if any step throws. onPostExecute parses
 * that text on the main thread, writes the URL, app ID and, when present, client key, and then
 * runs the callback whether or not anything was stored. The context is read only in doInBackground
 * and is cleared after the callback runs.
 */
package com.ellelor.hsa_library.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ellelor.hsa_library.AppResources;
import com.ellelor.hsa_library.Credentials;
import com.ellelor.hsa_library.purchase.Base64Util;
import com.ellelor.hsa_library.utils.StringScrambler;

import org.json.simple.parser.JSONParser;
import org.json.simple.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ReadBackendConfigTask extends AsyncTask<String,String,String> {

    private static final String TAG = "ReadBackendConfigTask";
    private static final String BASE_URL = "https://api.hikingmaps.example";

    // Remove ref to context once done
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Called at the end of onPostExecute on success and failure alike, so it must be set by then.
     */
    private Runnable callback;

    public ReadBackendConfigTask(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces the callback; it only matters if called before onPostExecute runs.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... uri) {

        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        // Stays null if any step below throws, which onPostExecute treats as having no config.
        String resultJson = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Load the bundled CA certificate of the config server.
            InputStream caInput = context.getResources().openRawResource(AppResources.raw.api_atlasguides_com);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Runs even when certificate parsing throws, so the raw resource stream is always
                // released.
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream gives an empty key store, so the single "ca" entry added
            // next is the only trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Trust managers built from this store accept only server chains that lead to the
            // bundled certificate, not the platform's default CA set.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null randomness lets the
            // provider pick its default source.
            sslContext.init(null, tmf.getTrustManagers(), null);

            URL url = new URL(BASE_URL+"/get-config");
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Must be set before connect so the TLS handshake uses the custom trust managers.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "*/*");
            // Redirects are not followed, so only a response from this host itself is read.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setUseCaches(false);

            // Each credential goes through StringScrambler.encode before being joined as
            // user:password for HTTP Basic authentication.
            String userdata = StringScrambler.encode(Credentials.API_USER) + ":" + StringScrambler.encode(Credentials.API_PASSWORD);
            String basicAuth = "Basic " + Base64Util.encode(userdata.getBytes());

            urlConnection.setRequestProperty("Authorization", basicAuth);

            urlConnection.connect();

            // HttpURLConnection throws here for an error status, which the catch below turns into
            // a null result.
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();
            String line = null;
            // readLine strips line endings, so each line is re-terminated with a newline before
            // the next is appended.
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            resultJson = buffer.toString();

        } catch (Exception e) {
            // Certificate, network and authentication failures all end here; they are only printed
            // and resultJson stays null.
            e.printStackTrace();
        } finally {
            // Runs on success and failure; the connection is released first, then the reader is
            // closed on its own.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultJson;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result skips parsing and storage but still falls through to the
        // callback.
        if (result != null && result.length() > 0) {
            JSONParser jsonParser = new JSONParser();
            try {
                // The response must be a top-level JSON object for this cast to succeed.
                HashMap jobj = (JSONObject)jsonParser.parse(result);

                // Store the Parse server settings from the response.

                String parseUrl = (String)jobj.get("parseUrl");
                // A missing key yields null here.
                String parseAppId = (String)jobj.get("parseAppId");
                String parseClientKey = (String)jobj.get("parseClientKey");

                com.pddstudio.preferences.encrypted.EncryptedPreferences.EncryptedEditor appConfigurationEditor = com.pddstudio.preferences.encrypted.EncryptedPreferences.getSingletonInstance().edit();

                // URL and app ID are written even when null, while the client key is written only
                // when present, so a previously stored key is left untouched by a response without
                // one.
                appConfigurationEditor.putString("PARSE_URL", parseUrl);
                appConfigurationEditor.putString("PARSE_APP_ID", parseAppId);
                if (parseClientKey != null)
                    appConfigurationEditor.putString("PARSE_CLIENT_KEY", parseClientKey);

                // None of the three edits take effect until apply is called.
                appConfigurationEditor.apply();

            } catch (org.json.simple.parser.ParseException pex) {
                // Malformed JSON is logged and nothing is stored.
                Log.d(TAG, pex.getMessage());
            }
        }

        // Runs in every case, after any edits have been applied.
        callback.run();
        // Drops the context reference so the finished task no longer holds it.
        this.context = null;

    }
}
