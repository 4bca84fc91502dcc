/*
 * Stores auth state in one named SharedPreferences file: an access token, two timestamps, an
 * agreement flag, a subscribed flag, and a salted SHA-256 hash of the SIM identifier used when the
 * token was saved. The constructor opens the file once and keeps a reader and one shared editor.
 * Each save method stages its puts on that editor and commits synchronously before it returns.
 * isSameAuthorizedSIMCard ties these together: it needs a stored token, records the current SIM
 * identifier through saveAuthParams the first time, and on later calls rehashes the current
 * identifier with the stored salt and compares the result.
 */
package com.melnerel.authlib.oper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.melnerel.authlib.AuthHelper;
import com.melnerel.authlib.log.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The class for saving and retrieving information stored in Shared Preferences.
 */
public class PrefsHelper {

    /**
     * Tags stored under KEY_LAST_USER_ID_TYPE that tell isSameAuthorizedSIMCard which identifier
     * to read again: the phone number or the IMSI.
     */
    private static final int ID_TYPE_PHONE_NUMBER = 85401;
    private static final int ID_TYPE_IMSI = 85400;

    private static final String KEY_LAST_USER_ID_HASH = "last_user_id_hash";
    private static final String KEY_LAST_USER_ID_HASH_SALT = "last_user_id_hash_salt";
    private static final String KEY_LAST_CHECK_STATUS_DATE = "LAST_CHECK_STATUS_DATE";
    private static final String KEY_LAST_GET_TOKEN_DATE = "LAST_GET_TOKEN_DATE";
    private static final String KEY_LAST_USER_ID_TYPE = "last_user_id_type";
    private static final String KEY_USER_AGREED_AGREEMENT = "USER_AGREED_AGREEMENT";

    private static final String KEY_TOKEN = "TOKEN";

    /**
     * One editor shared by every save method, so anything staged on it is written by whichever
     * commit runs next.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * The constructor always replaces this default with its argument.
     */
    private String prefsName = "AuthLib";


    public PrefsHelper(Context context, String prefsName){
        this.prefsName = prefsName;
        editor = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public String getToken(){
        return prefs.getString(KEY_TOKEN, null);
    }

    public void saveToken(String token){
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * Each call draws a fresh 256-byte salt, so saving the same identifier twice gives two
     * different stored hashes, and only the salt saved beside a hash can reproduce it. The type,
     * the Base64 salt and the hash are written in one commit.
     */
    public void saveAuthParams(int type, String identificator) {
        editor.putInt(KEY_LAST_USER_ID_TYPE, type);

        SecureRandom random = new SecureRandom();
        byte randomBytes[] = new byte[256];
        random.nextBytes(randomBytes);

        String hash = hashUserId(identificator, randomBytes);

        editor.putString(KEY_LAST_USER_ID_HASH_SALT, Base64.encodeToString(randomBytes, Base64.DEFAULT));
        // If hashUserId returned null, putString with null acts as remove, so the hash key ends up
        // absent.
        editor.putString(KEY_LAST_USER_ID_HASH, hash);
        editor.commit();
    }

    /**
     * The subscribed flag lives under the "visualization" key: "random" means true, while "normal"
     * or a missing key means false.
     */
    public boolean wasSubscribed(){
        if(prefs.getString("visualization", "normal").equals("random"))
            return true;
        else
            return false;
    }

    public void saveSubscribed(boolean result){
        if(result)
            editor.putString("visualization", "random");
        else
            editor.putString("visualization", "normal");
        editor.commit();
    }

    public void saveLastCheckStatusDate(long millis){
        editor.putString(KEY_LAST_CHECK_STATUS_DATE, String.valueOf(millis));
        editor.commit();
    }

    public long getLastCheckStatusDate(){
        String timestamp = prefs.getString(KEY_LAST_CHECK_STATUS_DATE, null);
        // Timestamps are stored as decimal strings, so "1500" reads as 1500, and a missing or
        // empty value reads as -1.
        return (timestamp==null || timestamp.equals("")) ? -1 : Long.parseLong(timestamp);
    }

    public void saveLastGetTokenDate(long millis){
        editor.putString(KEY_LAST_GET_TOKEN_DATE, String.valueOf(millis));
        editor.commit();
    }

    public long getLastGetTokenDate(){
        String timestamp = prefs.getString(KEY_LAST_GET_TOKEN_DATE, null);
        return (timestamp==null || timestamp .equals("")) ? -1 : Long.parseLong(timestamp);
    }

    public void saveUserAgreedAgreement(boolean agreed) {
        editor.putBoolean(KEY_USER_AGREED_AGREEMENT, agreed);
        editor.commit();
    }

    public boolean getUserAgreedAgreement() {
        return prefs.getBoolean(KEY_USER_AGREED_AGREEMENT, false);
    }

    /**
     * Removes every key this class writes. The agreement flag is kept unless clearAgreement is
     * true.
     */
    public void clearAuthInfo(boolean clearAgreement){
        editor.remove(KEY_TOKEN);
        editor.remove("visualization");
        editor.remove(KEY_LAST_CHECK_STATUS_DATE);
        editor.remove(KEY_LAST_GET_TOKEN_DATE);
        editor.remove(KEY_LAST_USER_ID_TYPE);
        editor.remove(KEY_LAST_USER_ID_HASH);
        editor.remove(KEY_LAST_USER_ID_HASH_SALT);

        if (clearAgreement) {
            editor.remove(KEY_USER_AGREED_AGREEMENT);
        }

        editor.commit();
    }

    /**
     * Check if the data about user lastly authorized in the SDK is consistent with the current
     * @param context
     * @return nullable boolean
     * 		true - if we have an access-token and a user that authorized with the access-token is
     * 			     the current user (user with the same sim card)
     * 	   false - if we have an access-token but not the current user (user with the same sim card)
     * 				 was used to get the access-token
     * 	    null - in other cases
     */
    @Nullable
    public Boolean isSameAuthorizedSIMCard(@NonNull Context context) {
        // With no token there is nothing to match, so the result is null.
        String tokenValue = getToken();

        if (tokenValue == null) {
            return null;
        }

        // Integer.MIN_VALUE marks an absent type. If the type, hash or salt is missing, the stored
        // record counts as incomplete and the branch below records the current SIM.
        int type = prefs.getInt(KEY_LAST_USER_ID_TYPE, Integer.MIN_VALUE);
        String hash = prefs.getString(KEY_LAST_USER_ID_HASH, null);
        String salt = prefs.getString(KEY_LAST_USER_ID_HASH_SALT, null);

        Boolean isSameAuthorisedSIMCard = null;

        if (type == Integer.MIN_VALUE || salt == null || hash == null) {
            // no stored hash: save the hashed id of the current SIM and treat the user as valid
            String identifier = AuthHelper.getImsi(context);
            int idType = type;

            // The IMSI is preferred, and the MSISDN is tried only when the IMSI is null or empty.
            if (identifier != null && identifier.length() > 0) {
                idType = ID_TYPE_IMSI;
            } else {
                // fall back to MSISDN
                identifier = AuthHelper.getMsisdn(false, context);

                if (identifier != null && identifier.length() > 0) {
                    idType = ID_TYPE_PHONE_NUMBER;
                }
            }

            // If no identifier is found and no type was stored, nothing is saved and the result
            // stays null.
            if (identifier != null && idType != Integer.MIN_VALUE) {
                saveAuthParams(idType, identifier);

                isSameAuthorisedSIMCard = true;
            }

            return isSameAuthorisedSIMCard;
        }

        String identifier = null;

        // Only the kind of identifier recorded at save time is read again. Any other stored type
        // leaves identifier null, so the result is null.
        if (type == ID_TYPE_IMSI) {
            identifier = AuthHelper.getImsi(context);
        } else if (type == ID_TYPE_PHONE_NUMBER) {
            identifier = AuthHelper.getMsisdn(false, context);
        }

        if (identifier != null && identifier.length() > 0) {
            // Decoding the stored Base64 salt gives back the exact bytes used in saveAuthParams,
            // so the same identifier produces an equal hash string.
            String newHash = hashUserId(identifier, Base64.decode(salt, Base64.DEFAULT));
            isSameAuthorisedSIMCard = hash.equals(newHash);
        }

        return isSameAuthorisedSIMCard;
    }

    /**
     * Digests the salt bytes first, then the identifier bytes, with SHA-256. It returns null when
     * SHA-256 is unavailable.
     */
    private static String hashUserId(@NonNull String identificator,
                                     @NonNull byte[] salt) {
        String hash;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(salt);
            digest.update(identificator.getBytes());
            // isSameAuthorizedSIMCard compares hashes as strings, so it relies on this same
            // byte-to-String conversion being applied to both.
            hash = new String(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e("PrefsHelper", "SHA-256 Algorithm not found; cannot hash id", e);
            hash = null;
        }

        return hash;
    }
}
