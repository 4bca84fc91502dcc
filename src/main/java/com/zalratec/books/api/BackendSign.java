/*
 * Computes request signatures: sign joins its values with line breaks, computes HMAC-SHA256 over
 * the UTF-8 bytes with the key from ApiHelper.getSecret, and hex-encodes the 32-byte result.
 */
package com.zalratec.books.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backend request signatures: the HMAC-SHA256 of the values joined by line breaks, keyed with the
 * client secret of the native library, as lowercase hex.
 */
final class BackendSign {

    private BackendSign() {
    }

    /**
     * The argument order is part of what is signed; swapping two values gives a different
     * signature.
     */
    static String createSign(@NonNull String profileId, @NonNull String profileToken, @NonNull String bookFormat,
                             @NonNull String rType, @NonNull String cpId, @NonNull String os) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        return sign(profileId, profileToken, bookFormat, rType, cpId, os);
    }

    static String sign(String... values) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ApiHelper.getSecret().getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(TextUtils.join("\n", values).getBytes("UTF-8"))) {
            // %02x keeps the leading zero and treats a negative byte as unsigned, so each byte
            // gives two lowercase digits and the result has 64 characters: 5 becomes 05 and -1
            // becomes ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
