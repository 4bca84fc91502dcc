package com.zalratec.books.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data object for a read statistic that server returns on a successful response
 *
 */
public class ReadStatsResponseItem extends ServerInconsistentResponse.Data {
    /**
     * A direct Data subclass, so an array sent in its place reads as null.
     */
    @SerializedName("ID")
    public long id;
}
