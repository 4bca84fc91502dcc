package com.zalratec.books.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * User profile dto - that what we get when we need to check if user
 * is logged in
 *
 */

public class ProfileInfo extends ServerInconsistentResponse.Data {
    /**
     * A boxed Long, so it stays null when the ID is absent.
     */
    @SerializedName("ID")
    public Long userId;
}
