/*
 * Immutable read-position report for the statistics API; its package-private constructor limits
 * creation to this package, where the collector stamps readTimestampMs with the current time.
 */
package com.zalratec.books.data;

public class ReadStatsApiData {

    public final long userId;
    public final long bookId;
    public final long readTimestampMs;
    public final long position;
    public final long maxPosition;

    ReadStatsApiData(final long userId, final long bookId,
                     final long readTimestampMs, final long position,
                     final long maxPosition) {
        this.userId = userId;
        this.bookId = bookId;
        this.readTimestampMs = readTimestampMs;
        this.position = position;
        this.maxPosition = maxPosition;
    }
}
