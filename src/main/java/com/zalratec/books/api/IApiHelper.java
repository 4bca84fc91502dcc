/*
 * Declares the backend calls the app makes beyond the book lists it inherits. The annotations
 * split them into two kinds. MainThread methods are asynchronous and report through an
 * IApiRequestCompleteListener. WorkerThread methods block and hand back their outcome in the
 * return value, in an ApiResult passed in, or in an ErrorInfo.
 */
package com.zalratec.books.api;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.zalratec.books.api.model.ApiResult;
import com.zalratec.books.api.model.ProfileInfo;
import com.zalratec.books.api.model.ShelfItem;
import com.zalratec.books.data.ReadStatsApiData;
import com.zalratec.books.utils.files.LocalFilesManagerCommon;

import java.util.List;

/**
 * The backend API: book lists, shelves, profile, reading statistics and book downloads.
 */
public interface IApiHelper extends IApiHelperCommon {

    /**
     * The profile, or the error message and status code, arrive through the listener.
     */
    @MainThread
    void getProfileInfo(@NonNull String userId, @NonNull String profileToken,
                        @NonNull IApiRequestCompleteListener<ProfileInfo> listener);

    /**
     * The listener receives a Long on success, or the error message and status code.
     */
    @MainThread
    void sendReadStatsAsync(@NonNull ReadStatsApiData readData, @NonNull String userSessionToken,
                            @NonNull String profileToken, @NonNull IApiRequestCompleteListener<Long> listener);

    /**
     * Blocking; instead of returning a value it writes its outcome into result, so the caller must
     * keep that reference.
     */
    @WorkerThread
    void sendReadStats(long userId, long bookId, long readStartTimestampMs, long readEndTimestampMs,
                       long position, long maxPosition, @NonNull String userSessionToken,
                       @NonNull String profileToken, @NonNull ApiResult<Long> result);

    /**
     * offset and limit select the page of shelves; sort may be null.
     */
    @WorkerThread
    ApiResult<List<ShelfItem>> getBookShelves(@NonNull String userSessionToken, int offset, int limit,
                                              @Nullable String sort);

    /**
     * Writes the book file to fileSavePath; on failure fills errorInfo and returns false.
     */
    @WorkerThread
    boolean downloadBook(long bookId, @NonNull String fileSavePath, @NonNull String bookFormat,
                         @Nullable ApiHelper.ProgressListener fileSizeListener,
                         @NonNull LocalFilesManagerCommon.IProgressListener listener,
                         @NonNull ErrorInfo errorInfo);
}
