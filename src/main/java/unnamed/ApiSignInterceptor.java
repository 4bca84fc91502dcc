/*
 * Adds fixed client headers and a signed Authorization header to every request passing through
 * this OkHttp interceptor. intercept copies the request into a builder and asks buildSignature for
 * a value computed from the HTTP method, the path with its query, the query parameters, the form
 * fields and the current time in seconds, then proceeds with the rebuilt request.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalratec.books.api.ApiHelper;
import com.zalratec.books.api.ApiHelperCommon;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiSignInterceptor implements Interceptor {

    private static final String TAG = "up";

    private final String appName;
    private final String appVersion;
    private final String appId;
    private final String osVersion;

    public ApiSignInterceptor(String appName, String appVersion, String appId, String osVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.appId = appId;
        this.osVersion = osVersion;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        request.url();
        Request.Builder builder = request.newBuilder();
        String s = buildSignature(request);
        // Percent-encodes the app name so it can be carried in a header, e.g. "My Books" becomes
        // "My+Books"; the other values are sent as given.
        builder.addHeader("X-Application-Name", URLEncoder.encode(appName, "UTF-8"))
                .addHeader("X-Application-Version", appVersion)
                .addHeader("X-Application-Id", appId)
                .addHeader("X-OS-Type", "android")
                .addHeader("X-OS-Version", osVersion)
                .addHeader("Content-Type", "application/json");
        if (s != null) {
            try {
                // OkHttp throws IllegalArgumentException for a header value with characters it
                // rejects; in that case an empty Authorization header is sent instead of failing
                // the call.
                builder.addHeader("Authorization", s);
            } catch (IllegalArgumentException iae) {
                builder.addHeader("Authorization", "");
            }
        }
        return chain.proceed(builder.build());
    }

    // Builds the HMAC-SHA256 Authorization value from method, path, query and form data.
    @Nullable
    private String buildSignature(@NonNull Request request) {
        String method;
        synchronized (this) {
            String timestamp = Long.toString((new Date()).getTime() / 1000L);
            String u = request.url().toString();
            method = u.substring(u.indexOf("://") + 3);
            String path = method.substring(method.indexOf('/'));

            method = request.method();
            String pstr = "";
            // Appends "name=value&" for each distinct name and drops the last '&', so "?a=1&b=2"
            // gives "a=1&b=2"; queryParameter returns only the first value of a repeated name, so
            // "?a=1&a=2" gives "a=1".
            int paramCount = request.url().queryParameterNames().size();
            if (paramCount > 0) {
                StringBuilder query = new StringBuilder();
                for (String url : request.url().queryParameterNames()) {
                    query.append(url);
                    query.append("=");
                    query.append(request.url().queryParameter(url));
                    query.append("&");
                }
                if (query.length() > 1) {
                    pstr = query.substring(0, query.length() - 1);
                }
            }
            FormBody formBody = (FormBody) request.body();
            String dataString = "";
            if (formBody != null) {
                // Form fields are keyed in their URL-encoded form in a HashMap, so a repeated
                // field keeps only its last value; they are signed as "data=" followed by the JSON
                // text.
                HashMap<String, String> data = new HashMap<>();
                for (int i = 0; i < formBody.size(); i++) {
                    data.put(formBody.encodedName(i), formBody.encodedValue(i));
                }
                JSONObject dataJ = new JSONObject(data);
                dataString = "data=" + dataJ.toString();
            }
            String hash = "";
            try {
                // Any failure in the calculation leaves hash empty, so the header still goes out
                // with signature="".
                hash = ApiHelper.calculateSignature(ApiHelperCommon.appName, method, timestamp, path, pstr, dataString);
            } catch (Exception ignored) {
            }
            TextUtils.isEmpty(hash);

            method = "Signature client_id=\"" + ApiHelper.clientId + "\","
                    + "algorithm=\"hmac-sha256\","
                    + "timestamp=\"" + timestamp + "\","
                    + "signature=\"" + hash + "\"";
        }
        return method;
    }
}
