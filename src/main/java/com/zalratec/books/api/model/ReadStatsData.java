/*
 * Read-session statistics sent to the server, with every field stored as a string under a Gson
 * key. Both Dates go through Date.toString, which formats in the default time zone. The positions
 * go through String.valueOf, e.g. position 1500 becomes "1500".
 */
package com.zalratec.books.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The read statistic data item that server understands
 *
 */

public class ReadStatsData {
    @SerializedName("BEGIN_TIME")
    public final String startReadTime;
    @SerializedName("END_TIME")
    public final String endReadTime;
    @SerializedName("POSITION")
    public final String position;
    @SerializedName("IP")
    public final String ip;
    @SerializedName("TOTAL_CHARS")
    public final String maxPosition;

    public ReadStatsData(@NonNull Date startReadTime, @NonNull Date endReadTime,
                         long position, long maxPosition, @NonNull String ip) {
        this.startReadTime = startReadTime.toString();
        this.endReadTime = endReadTime.toString();
        this.position = String.valueOf(position);
        this.ip = ip;
        this.maxPosition = String.valueOf(maxPosition);
    }
}
