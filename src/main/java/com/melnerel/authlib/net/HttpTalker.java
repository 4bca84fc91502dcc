/*
 * Makes blocking HTTP calls for the library: GET requests to either the auth base URL or the
 * subscriptions base URL plus a path segment, and form-encoded POST requests to the auth URL. Both
 * paths encode parameters through buildQuery, add Basic credentials and the X-Application and X-OS
 * headers taken from AuthHelper's static fields, and return the response body as one string. The
 * two base URLs are static, and every constructor call replaces them from system properties, so
 * the initializer values apply only while no instance has been created. Failures are logged, not
 * thrown: doGet returns null, and doPost returns null or an empty string depending on where it
 * fails.
 */
package com.melnerel.authlib.net;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.melnerel.authlib.AuthHelper;
import com.melnerel.authlib.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpTalker {
    private static String authUrl = "https://auth.dev.service.example/";
    private static String subscriptionsUrl = "http://mobileapi.vm0900.service.example/2.0/subscriptions/";

    public HttpTalker() {
        // The settings authlib.authUrl and authlib.subscriptionsUrl point at other hosts, e.g. a
        // stand-in server.
        authUrl = System.getProperty("authlib.authUrl", "https://auth.service.example/");
        subscriptionsUrl = System.getProperty("authlib.subscriptionsUrl", "https://free.service.example/android/2.0/subscriptions/");
    }

    /**
     * Returns an empty string for a null or empty map. Otherwise it joins key=value pairs with &,
     * URL-encodes only the values as UTF-8, and skips any pair whose key or value is null or
     * empty. For example, with fistMark true, {r=api/index} becomes ?r=api%2Findex. Pair order
     * follows HashMap iteration, so it is not fixed.
     */
    private static String buildQuery(HashMap<String, String> hashMap, boolean fistMark) {
        String queryString = "";
        if (hashMap != null && hashMap.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            if (fistMark) {
                stringBuilder.append("?");
            }
            for (String key : hashMap.keySet()) {
                String value = hashMap.get(key);
                if (value != null && value.length() > 0 && key != null && key.length() > 0) {
                    // A length above 1 means a pair is already written. A lone ? counts as 1, and
                    // without it the builder stays empty until the first pair, which is at least
                    // three characters long.
                    if (stringBuilder.length() > 1) {
                        stringBuilder.append("&");
                    }
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, the raw value is appended unencoded.
                        Log.e("HttpTalker", e);
                    }
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                }
            }
            // If every pair was skipped, the result is just "?" when fistMark is true, and ""
            // otherwise.
            queryString = stringBuilder.toString();
            Log.v("HttpTalker", "params str = " + queryString);
        }
        return queryString;
    }


    /**
     * Sends an unauthenticated GET to subscriptionsUrl + type, so type checkstatus gives
     * .../subscriptions/checkstatus?...; it returns null on any I/O failure.
     */
    @WorkerThread
    @Nullable
    static String getSubscription(String type, HashMap<String, String> params) {
        return doGet(false, type, params, null, null);
    }


    /**
     * Credentials are sent only when both login and password are non-null. The body is read only
     * through getInputStream, which throws for HTTP error statuses, so an error response is logged
     * and null is returned.
     */
    @WorkerThread
    @Nullable
    static String doGet(boolean auth, String type, HashMap<String, String> params, @Nullable String login, @Nullable String password) {
        String result = null;
        URL url = null;
        try {
            // The conditional binds before the +, so with auth true the type argument is ignored
            // and only authUrl plus the query is used.
            url = new URL((auth ? authUrl : subscriptionsUrl + type) + buildQuery(params, true));
            Log.i("HttpTalker", "get url = " + url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            if (login != null && password != null) {
                String loginStr = login + ":" + password;
                // Flag 2 is Base64.NO_WRAP, which keeps the header value on one line; getBytes
                // uses the platform default charset.
                String loginStrBase64 = "Basic " + Base64.encodeToString(loginStr.getBytes(), 2);
                urlConnection.setRequestProperty("Authorization", loginStrBase64);
            }
            setCommonHeaders(urlConnection);
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = readStream(in);
            } catch (IOException e) {
                Log.e("HttpTalker", e);
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            Log.e("HttpTalker", e);
        }
        return result;
    }

    /**
     * Line terminators are dropped, so a multi-line body comes back joined. A read error returns
     * null.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Must be called before the connection is opened, because HttpURLConnection rejects request
     * properties once connected. AuthHelper's fields are read as they are at call time.
     */
    private static void setCommonHeaders(HttpURLConnection urlConnection) {
        Log.i("HttpTalker", "X-Application-Name=" + AuthHelper.appName +
                ", X-Application-Version=" + AuthHelper.appVersion +
                ", X-Application-Id=" + AuthHelper.appPackage +
                ", X-OS-Type=android X-OS-Version=" + AuthHelper.androidVersion);
        urlConnection.setRequestProperty("X-Application-Name", AuthHelper.appName);
        urlConnection.setRequestProperty("X-Application-Version", AuthHelper.appVersion);
        urlConnection.setRequestProperty("X-Application-Id", AuthHelper.appPackage);
        urlConnection.setRequestProperty("X-OS-Type", "android");
        urlConnection.setRequestProperty("X-OS-Version", AuthHelper.androidVersion);
    }

    /**
     * The cast requires authUrl to be an https URL. The body map is form-encoded without a leading
     * ? and written as UTF-8. A setup failure returns null, while a write or read failure or a
     * non-200 status returns "".
     */
    static String doPost(HashMap<String, String> params, HashMap<String, String> body, String login, String password) {
        String result = "";
        try {
            URL url = new URL(authUrl + buildQuery(params, true));
            Log.i("HttpTalker", "post url = " + url);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            String loginStr = login + ":" + password;
            String loginStrBase64 = "Basic " + Base64.encodeToString(loginStr.getBytes(), 2);
            // This has to come before getOutputStream, which needs output enabled to accept a
            // request body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Authorization", loginStrBase64);
            setCommonHeaders(urlConnection);

            OutputStream os;
            try {
                os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String strBody = buildQuery(body, false);
                writer.write(strBody);
                writer.flush();
                writer.close();
                os.close();
                // Asking for the status here sends the request, after the body stream has been
                // closed.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Line terminators are dropped, so a multi-line body comes back joined.
                        result += inputLine;
                    }
                } else {
                    Log.e("HttpTalker", "Failed: response code = " + responseCode);
                }
            } catch (IOException e) {
                Log.e("HttpTalker", e);
                // This discards any partial body read before the failure.
                result = "";
            } finally {
                urlConnection.disconnect();
            }


        } catch (IOException e) {
            Log.e("HttpTalker", e);
            return null;
        }
        return result;
    }
}
