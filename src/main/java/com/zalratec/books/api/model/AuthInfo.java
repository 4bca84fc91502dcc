/*
 * Pairs an msisdn with a token in public, mutable fields.
 */
package com.zalratec.books.api.model;

public class AuthInfo {
    public String msisdn;
    public String token;

    public AuthInfo(String  msisdn, String token) {
        this.msisdn = msisdn;
        this.token = token;
    }
}
