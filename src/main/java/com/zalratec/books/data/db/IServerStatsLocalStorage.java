/*
 * Declares blocking storage for reading-stats records: save one, remove one by id, clear all, list
 * all. Each method must run off the main thread and reports its result as a nullable value or a
 * boolean.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.List;

public interface IServerStatsLocalStorage {
    @WorkerThread
    @Nullable
    ReadStatsRecord saveReadStats(Context context, long bookId, long position, long startTime,
                                  long endTime, @NonNull String fileHash);

    @WorkerThread
    boolean removeReadStats(Context context, @Nullable Long readStatsRecordId);

    @WorkerThread
    boolean clearReadStatsData(Context context);

    @WorkerThread
    @Nullable
    List<ReadStatsRecord> getAllReadStatRecords(Context context);
}
