/*
 * Builds the request parameters for each server call, hands them to HttpTalker, and returns the
 * raw response string unparsed. Auth-server calls pick their endpoint with an r query parameter
 * and pass Basic credentials; subscription calls put the client credentials and access token in
 * the GET query and choose the path segment checkstatus, create or remove. Each call creates a new
 * HttpTalker, which reloads the base URLs from system properties first. The class is marked
 * @WorkerThread because every call blocks on network I/O.
 */
package com.melnerel.authlib.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.authlib.log.Log;

import java.util.HashMap;

@WorkerThread
public class NetTalker {

    /**
     * Sends a GET to authUrl?r=api/index&token=... with Basic credentials, and returns null if the
     * request fails.
     */
    @Nullable
    public String getMsisdn(@NonNull String token, String login, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "api/index");
        params.put("token", token);
        String result = new HttpTalker().doGet(true, null, params, login, password);
        Log.v("NetTalker", "getMsisdn (api/index): " + result);
        return result;
    }

    /**
     * A bId of 85400 sends the identifier as imsi with request_type=imsi; any other value sends it
     * as msisdn. The result is null or "" on failure.
     */
    public String register(int bId, String identifyId, String login, String password) {
        String result = null;
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        params.put("r", "api/register");
        if (bId == 85400) {
            params.put("request_type", "imsi");
            body.put("imsi", identifyId);
            result = new HttpTalker().doPost(params, body, login, password);
        } else {
            params.put("request_type", "msisdn");
            body.put("msisdn", identifyId);
            result = new HttpTalker().doPost(params, body, login, password);
        }
        Log.v("NetTalker", "api/register: " + result);
        return result;
    }

    /**
     * Splits on bId exactly as register does, but targets r=api/login.
     */
    public String authorize(int bId, String imsiOrMsisdn, String login, String password) {
        String result = null;
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        params.put("r", "api/login");
        if (bId == 85400) {
            params.put("request_type", "imsi");
            body.put("imsi", imsiOrMsisdn);
            result = new HttpTalker().doPost(params, body, login, password);
        } else {
            params.put("request_type", "msisdn");
            body.put("msisdn", imsiOrMsisdn);
            result = new HttpTalker().doPost(params, body, login, password);
        }
        Log.v("NetTalker", "authorize (api/login): " + result);
        return result;
    }

    /**
     * The caller supplies the identifier's field name, for example imsi or msisdn. If that name or
     * its value is null or empty, buildQuery drops the pair and only the code is sent.
     */
    public String verify(String verifyCode, String login, String password, String identifierName, String identififerValue) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        params.put("r", "api/verifyCode");
        body.put("code", verifyCode);
        body.put(identifierName, identififerValue);
        String result = new HttpTalker().doPost(params, body, login, password);
        Log.v("NetTalker", "api/verifyCode: " + result);
        return result;
    }

    /**
     * Targets the same r=api/index endpoint as getMsisdn, but as a POST. The null body map makes
     * buildQuery return "", so an empty body is written.
     */
    public String checkToken(String token, String login, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "api/index");
        params.put("token", token);
        String result = new HttpTalker().doPost(params, null, login, password);
        Log.v("NetTalker", "api/index: " + result);
        return result;
    }

    /**
     * Any null argument is left out of the query by buildQuery instead of being sent as empty.
     */
    public String checkSubscriptionStatus(String client_id,
                                          String client_secret,
                                          String accessToken,
                                          String bn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("access_token", accessToken);
        params.put("bn", bn);
        String result = new HttpTalker().getSubscription("checkstatus", params);
        Log.v("NetTalker", "checkSubscriptionStatus: " + result);
        return result;
    }

    public String subscribe(String client_id,
                            String client_secret,
                            String accessToken,
                            String bn,
                            String channelId,
                            int confirmType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("access_token", accessToken);
        params.put("bn", bn);
        // buildQuery would also skip a null value; the check keeps the key out of the map
        // altogether.
        if (channelId != null) {
            params.put("ordering_channel", channelId);
        }
        // 9501 maps to FORM and 9502 to SMS; any other value sends no confirm_type.
        switch (confirmType) {
            case 9501:
                params.put("confirm_type", "FORM");
                break;
            case 9502:
                params.put("confirm_type", "SMS");
                break;
            default:
                break;
        }
        String result = new HttpTalker().getSubscription("create", params);
        Log.v("NetTalker", "subscribe: " + result);
        return result;
    }

    public String unsubscribe(String client_id,
                              String client_secret,
                              String accessToken,
                              String bn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("access_token", accessToken);
        params.put("bn", bn);
        // Uses the same four query fields as checkSubscriptionStatus, but the remove path segment.
        String result = new HttpTalker().getSubscription("remove", params);
        Log.v("NetTalker", "unsubscribe: " + result);
        return result;
    }

}
