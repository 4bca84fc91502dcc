/*
 * Turns reader events into read-position reports for books that have a server ID, sending them
 * through the API when online and queuing them in local storage otherwise. The event methods run
 * on the main thread and all lead into reportPosition, which drops a repeat of the last reported
 * book and position. Local storage work and the replay of queued records run on a single-thread
 * executor, so saves, clears and replays execute one at a time in the order submitted. A
 * successful live send starts a replay of the queue, and that replay stops at the first record
 * that fails to send.
 */
package com.zalratec.books.data;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.model.ApiResult;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.db.IServerStatsLocalStorage;
import com.zalratec.books.data.db.ReadStatsRecord;
import com.zalratec.books.utils.NetworkUtils;
import com.zalratec.books.utils.StatisticsHelper;
import com.melnerel.authlib.oper.PrefsHelper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Collects read positions for a server book and sends them on API.
 */
public class ReadStatsServerCollector {

    private static final String TAG = "ReadStatsServerCollector";

    /**
     * Baseline for page-switch throttling; -1 means no baseline has been set yet.
     */
    private long lastReadPosition = -1;
    /**
     * Starts as book 0 at position 0, so a report for exactly that pair would be skipped as a
     * repeat.
     */
    private final PositionState positionState = new PositionState();

    private Executor executor = Executors.newSingleThreadExecutor();

    @NonNull
    private final Context context;
    @NonNull
    private final IServerStatsLocalStorage localStorage;
    @NonNull
    private final IApiHelper apiHelper;
    @NonNull
    private final ProfileManager profileManager;
    private final NetworkUtils networkUtils;
    private final PrefsHelper prefsHelper;

    public ReadStatsServerCollector(@NonNull final Context context,
                                    @NonNull final IServerStatsLocalStorage localStorage,
                                    @NonNull final IApiHelper apiHelper,
                                    @NonNull final ProfileManager profileManager,
                                    @NonNull final NetworkUtils networkUtils,
                                    @NonNull final PrefsHelper prefsHelper) {
        this.context = context;
        this.localStorage = localStorage;
        this.apiHelper = apiHelper;
        this.profileManager = profileManager;
        this.networkUtils = networkUtils;
        this.prefsHelper = prefsHelper;
    }

    @MainThread
    public void onBookOpened(@NonNull final BookInfo bookInfo) {
        // Uses the saved position as the baseline, so the first page turns after opening are
        // measured from it.
        this.lastReadPosition = bookInfo.getReadPosition();
    }

    @MainThread
    public void sendCurrentReadState(@Nullable final Book book) {
        if (book != null) {
            final int readPosition = book.getReadPosition();

            // Negative positions are not reported, and the throttle baseline is left as it was.
            if (readPosition >= 0) {
                this.reportPosition(book.getBookInfo(), readPosition);
            }
        }
    }

    @MainThread
    public void onNavigatingInBook(@NonNull final BookInfo bookInfo,
                                   final long readPosition) {
        // Explicit navigation resets the baseline and reports at once, however far the reader
        // moved.
        this.lastReadPosition = readPosition;
        this.reportPosition(bookInfo, readPosition);
    }

    @MainThread
    public void onPageSwitched(@NonNull final BookInfo bookInfo,
                               final long readPosition) {
        if (this.lastReadPosition >= 0) {
            final long positionDifference = Math.abs(readPosition -
                    this.lastReadPosition);

            // Reports only after a drift of at least 5000 in either direction. For example, with a
            // baseline of 10000, a position of 14999 is ignored, while 15000 or 5000 is reported
            // and becomes the new baseline.
            if (positionDifference >= 5000) {
                this.reportPosition(bookInfo, readPosition);
                this.lastReadPosition = readPosition;
            }
        } else {
            // The first page switch without a baseline only records the position and sends
            // nothing.
            this.lastReadPosition = readPosition;
        }
    }

    @MainThread
    public void clearOfflineStats() {
        // Running on the executor puts the clear behind any saves or replays already queued.
        this.executor.execute(this::clearLocalStats);
    }

    private void clearLocalStats() {
        this.localStorage.clearReadStatsData(this.context);
    }

    @MainThread
    private void reportPosition(@NonNull final BookInfo bookInfo, final long readPosition) {
        // Without a signed-in user or a server ID, the position is neither sent nor stored.
        if (profileManager.getUserId() == null || !bookInfo.hasServerId()) {
            return;
        }

        // Network state is read once here and used both for the send decision and for the replay
        // branch below.
        boolean isNetworkAvailable = this.networkUtils.isNetworkAvailable(this.context);

        // Skip sending when the same book position was already reported.
        if (!this.positionState.matchesPosition(
                bookInfo.getServerId(), readPosition)) {
            // The state is updated before sending, so repeating this position will not retry a
            // failed send; that case is covered by the local save in onReadStatsSent.
            this.positionState.update(bookInfo.getServerId(), readPosition);

            final ReadStatsApiData readStatsData = new ReadStatsApiData(
                    profileManager.getUserId(),
                    bookInfo.getServerId(),
                    System.currentTimeMillis(),
                    readPosition,
                    bookInfo.getMaxReadPosition());

            if (!isNetworkAvailable) {
                // Save it in the database, to be sent in future:
                this.saveReadStatsLater(readStatsData, bookInfo);
            } else {
                String myPublicIp = this.networkUtils.getIpAddress();
                if (myPublicIp == null) {
                    // The API receives an empty string when no address is available.
                    myPublicIp = "";
                }

                final String authToken = this.prefsHelper.getToken();

                // With the network up but no auth token, the report is neither sent nor stored.
                if (authToken != null) {
                    this.apiHelper.sendReadStatsAsync(readStatsData, authToken, myPublicIp,
                            (result, error, statusCode) ->
                                    onReadStatsSent(readStatsData, bookInfo, result, error, statusCode)
                    );
                }
            }
        } else if (isNetworkAvailable) {
            // A repeated position still gives queued offline records a chance to go out while the
            // network is up.
            this.sendOfflineStats();
        }
    }

    private void onReadStatsSent(final ReadStatsApiData readStatsData,
                                 final BookInfo bookInfo,
                                 final Long result, final String error,
                                 final int statusCode) {
        // Success needs both no error and a non-null result; any other outcome queues the same
        // data for a later replay.
        if (error == null && result != null) {
            new StatisticsHelper().logServerBookReadingEvent(bookInfo.getDescription());
            this.sendOfflineStats();
        } else {
            this.saveReadStatsLater(readStatsData, bookInfo);
        }
    }

    /**
     * Saves the statistics locally, to be sent later.
     */
    @MainThread
    private void saveReadStatsLater(@NonNull final ReadStatsApiData readStatsData,
                                    @NonNull final BookInfo bookInfo) {
        // The stored record carries no user ID, so a replay sends it under whichever user is
        // signed in when it goes out.
        this.executor.execute(() -> this.saveReadStats(readStatsData, bookInfo));
    }

    private void saveReadStats(final ReadStatsApiData readStatsData,
                               final BookInfo bookInfo) {
        this.localStorage.saveReadStats(this.context,
                readStatsData.bookId, readStatsData.position,
                readStatsData.maxPosition,
                readStatsData.readTimestampMs,
                bookInfo.getDescription());
    }

    private void sendOfflineStats() {
        this.executor.execute(this::sendPendingStats);
    }

    /**
     * Actually sends the statistics earlier
     * not sent due to the absence of the
     * network connection.
     */
    private void sendPendingStats() {
        // Runs on the executor thread and loads every queued record at once.
        final List<ReadStatsRecord> cursor = this.
                localStorage.getAllReadStatRecords(this.context);

        if (cursor != null && cursor.size() > 0) {
            for (final ReadStatsRecord readStatsRecord : cursor) {
                // Null entries are skipped without ending the loop.
                if (readStatsRecord != null) {
                    final boolean newStatsSent = this.sendStoredRecord(readStatsRecord);

                    if (newStatsSent) {
                        // Each record is deleted only after its own send succeeds, so an
                        // interrupted replay leaves the unsent records in the queue.
                        this.localStorage.removeReadStats(this.context, readStatsRecord.id);
                    } else {
                        // Sending failed, keep the remaining records for later.
                        break;
                    }
                }
            }
        }
    }

    /**
     * @param readStatsRecord to send
     * @return <code>true</code> when the record was sent successfully
     * and <code>false</code> otherwise.
     */
    @WorkerThread
    private synchronized boolean sendStoredRecord(@NonNull final ReadStatsRecord readStatsRecord) {
        // The network is checked again for each record, since a replay may run well after it was
        // scheduled.
        final boolean isNetworkAvailable = this.networkUtils.
                isNetworkAvailable(this.context);

        final ApiResult txnOperResult = new ApiResult<>();

        if (isNetworkAvailable) {
            String myPublicIp = this.networkUtils.getIpAddress();
            if (myPublicIp == null) {
                myPublicIp = "";
            }

            final String authToken = this.prefsHelper.getToken();

            // The blocking sendReadStats writes its outcome into txnOperResult, which is read
            // right after this call.
            if (authToken != null && profileManager.getUserId() != null) {
                this.apiHelper.sendReadStats(profileManager.getUserId(), readStatsRecord.bookId,
                        readStatsRecord.timestamp, readStatsRecord.timestamp,
                        readStatsRecord.position, readStatsRecord.maxPosition,
                        authToken, myPublicIp, txnOperResult);
            }
        }

        // Uses the same success rule as onReadStatsSent: no error message and non-null data.
        final boolean sendRequestSent = txnOperResult.errorMessage == null && txnOperResult.data != null;

        if (sendRequestSent) {
            new StatisticsHelper().logServerBookReadingEvent(readStatsRecord.bookInfoTag);
        }

        return sendRequestSent;
    }

    /** Holds the last reported book and position. */
    static final class PositionState {
        private long bookId;
        private long position;

        final void update(final long bookId, final long bookPosition) {
            this.bookId = bookId;
            this.position = bookPosition;
        }

        final boolean matchesPosition(final long bookId, final long bookPosition) {
            // A position counts as a repeat only when both the book ID and the position match.
            return this.bookId == bookId && this.position == bookPosition;
        }
    }
}
