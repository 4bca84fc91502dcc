/*
 * Runs the app's backend calls for profile lookup, book lists, shelves, reading-statistics upload
 * and book file download, using the apiService and gson inherited from ApiHelperCommon. The
 * blocking worker-thread methods execute each Retrofit call synchronously and put every outcome
 * into an ApiResult or ErrorInfo instead of throwing: body data, the server status text, the HTTP
 * code and message, or an IO exception message. The main-thread variants wrap these blocking
 * methods in an RxJava Observable that runs on the io scheduler and is observed on the Android
 * main thread, then pass data, message and code to a listener. When debug mode is on,
 * reading-statistics calls skip the network and report -1.
 */
package com.zalratec.books.api;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.annotations.SerializedName;
import com.zalratec.books.api.model.ApiResult;
import com.zalratec.books.api.model.AuthInfo;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.api.model.BookSearchParams;
import com.zalratec.books.api.model.ProfileInfo;
import com.zalratec.books.api.model.ReadStatsData;
import com.zalratec.books.api.model.ReadStatsResponseItem;
import com.zalratec.books.api.model.ServerInconsistentResponse;
import com.zalratec.books.api.model.ServerResponse;
import com.zalratec.books.api.model.ShelfItem;
import com.zalratec.books.data.ReadStatsApiData;
import com.zalratec.books.utils.files.LocalFilesManager;
import com.zalratec.books.utils.files.LocalFilesManagerCommon;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApiHelper extends ApiHelperCommon implements IApiHelper {
    private static final String TAG = "ApiHelper";

    static {
        // Runs once at class initialization, so the native getSecret is linked before any static
        // or instance use; if the library cannot be loaded, the UnsatisfiedLinkError propagates
        // out of class initialization and the class cannot be used.
        System.loadLibrary("bee-native");
    }

    /**
     * The client id sent with every signed request (unnamed.ApiSignInterceptor).
     */
    public static final String clientId = "YOUR_CLIENT_ID";

    /**
     * Client secret is provided by the native library; it keys the request signatures.
     */
    static native String getSecret();

    /**
     * Signs a backend request (unnamed.ApiSignInterceptor): the HMAC-SHA256 of the values, see
     * {@link BackendSign}.
     */
    public static String calculateSignature(String appName, String method, String timestamp, String path,
                                            String query, String data) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // The three checked exceptions from BackendSign are not caught here and reach the caller
        // unchanged.
        return BackendSign.sign(appName, method, timestamp, path, query, data);
    }

    public ApiHelper(@NonNull Context context) {
        // The context goes only to the superclass; this class keeps no state of its own beyond the
        // constant and the nested types.
        super(context);
    }

    private ApiResult fetchProfileInfo(String userId, String profileToken) throws Exception {
        return requestProfileInfo(userId, profileToken);
    }

    /**
     * The synchronized modifier only covers building the subscription, which returns at once; the
     * network call runs later on an io thread and is serialized by requestProfileInfo's own lock.
     */
    @Override
    @MainThread
    public synchronized void getProfileInfo(@NonNull final String userId,
                                            @NonNull final String profileToken,
                                            @NonNull final IApiHelperCommon.IApiRequestCompleteListener<ProfileInfo> listener) {
        Observable
                .fromCallable(() -> fetchProfileInfo(userId, profileToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> deliverProfileResult(listener, result),
                        e -> deliverProfileError(listener, e));

    }

    private static void deliverProfileResult(IApiHelperCommon.IApiRequestCompleteListener listener, ApiResult result) throws Exception {
        // Success and server-side failure both arrive here: on failure data is null and
        // errorMessage holds either the server status or the HTTP message.
        listener.onComplete(result.data, result.errorMessage, result.errorCode);
    }

    private static void deliverProfileError(IApiHelperCommon.IApiRequestCompleteListener listener, Throwable e) throws Exception {
        // Reached only if the callable throws something that requestProfileInfo does not catch;
        // code 0 means no HTTP status was available.
        listener.onComplete(null, e.getMessage(), 0);
    }


    @Override
    @MainThread
    public void sendReadStatsAsync(@NonNull ReadStatsApiData readData, @NonNull String userSessionToken, @NonNull String profileToken,
                                   @NonNull IApiHelperCommon.IApiRequestCompleteListener<Long> listener) {
        // readTimestampMs is passed as both the start and the end argument.
        dispatchReadStats(
                readData.userId,
                readData.bookId,
                readData.readTimestampMs,
                readData.readTimestampMs,
                readData.position,
                readData.maxPosition,
                userSessionToken,
                profileToken,
                listener);
    }

    @MainThread
    private synchronized void dispatchReadStats(final long userId,
                                                final long bookId,
                                                final long readStartTimestampMs,
                                                final long readEndTimestampMs,
                                                final long position,
                                                final long maxPosition,
                                                @NonNull final String userSessionToken,
                                                @NonNull final String profileToken,
                                                @NonNull final IApiHelperCommon.IApiRequestCompleteListener<Long> listener) {
        // In debug mode the listener is answered synchronously on the calling thread with -1;
        // sendReadStats makes the same check, so both entry points use -1 as the debug id.
        if (isDebugModeEnabled()) {
            listener.onComplete(-1L, null, 0);
            return;
        }
        Observable.fromCallable(() -> sendReadStatsForResult(userId, bookId, readStartTimestampMs, readEndTimestampMs, position, maxPosition, userSessionToken, profileToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> deliverReadStatsResult(listener, result),
                        e -> deliverReadStatsError(listener, e)
                );
    }

    private ApiResult sendReadStatsForResult(long userId, long bookId, long readStartTimestampMs, long readEndTimestampMs, long position, long maxPosition, String userSessionToken, String profileToken) throws Exception {
        // sendReadStats fills a result object that the caller supplies instead of returning one,
        // so a fresh ApiResult is created here to act as that out-parameter and is emitted
        // afterwards.
        ApiResult result = new ApiResult<Long>();
        sendReadStats(userId, bookId, readStartTimestampMs, readEndTimestampMs, position, maxPosition, userSessionToken, profileToken, result);
        return result;
    }

    private static void deliverReadStatsResult(IApiHelperCommon.IApiRequestCompleteListener<Long> listener, ApiResult result) throws Exception {
        // On success data is the id from the server's response item, in debug mode it is -1, and
        // after any failure it is null.
        listener.onComplete((Long) result.data, result.errorMessage, result.errorCode);
    }

    private static void deliverReadStatsError(IApiHelperCommon.IApiRequestCompleteListener<Long> listener, Throwable e) throws Exception {
        listener.onComplete(null, e.getMessage(), 0);
    }

    @NonNull
    @WorkerThread
    @Override
    public ApiResult<List<ShelfItem>> getBookShelves(@NonNull String userSessionToken, int offset, int limit, @Nullable String sort) {
        // Blocking: it must run off the main thread. The session token is serialized into
        // ShelfQuery and sent as the "data" entry of the parameter map.
        ApiResult<List<ShelfItem>> result = new ApiResult<>();
        Map<String, String> params = new HashMap<>();
        params.put("data", gson.toJson(new ShelfQuery(userSessionToken), ShelfQuery.class));
        try {
            // A null sort becomes the empty string, so the service call always receives a sort
            // value.
            if (sort == null)
                sort = "";
            retrofit2.Response<ServerResponse<List<ShelfItem>>> resp = apiService.getBestBookShelves(offset, limit, sort, params).execute();
            // A non-2xx response records the HTTP message and code. A 2xx response with a null
            // body or an unsuccessful status records that status, or "" when the body is null, and
            // result.data stays unset.
            if (resp.isSuccessful()) {
                ServerResponse<List<ShelfItem>> respExt = resp.body();
                if (respExt != null && respExt.isSuccess()) {
                    result.data = respExt.data;
                } else {
                    result.errorMessage = (respExt == null) ? "" : respExt.status;
                }
            } else {
                result.errorMessage = resp.message();
                result.errorCode = resp.code();
            }
        } catch (SocketTimeoutException | SocketException e) {
            result.errorMessage = e.getMessage();
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    @Override
    @WorkerThread
    public void sendReadStats(long userId, long bookId, long readStartTimestampMs, long readEndTimestampMs,
                              long position, long maxPosition, @NonNull String userSessionToken, @NonNull String profileToken,
                              @NonNull ApiResult<Long> result) {
        // The JSON payload is built before the debug check. It turns the millisecond timestamps
        // into Date objects and carries the profile token alongside the positions.
        String data = gson.toJson(new ReadStatsData(
                new Date(readStartTimestampMs),
                new Date(readEndTimestampMs),
                position,
                maxPosition,
                profileToken),
                ReadStatsData.class);
        if (isDebugModeEnabled()) {
            result.data = -1L;
            return;
        }
        try {
            // userId, bookId and the session token are passed as separate arguments next to the
            // JSON string.
            retrofit2.Response<ServerInconsistentResponse<ReadStatsResponseItem>> resp = apiService.sendReadStats(userId, bookId, userSessionToken, data).execute();
            // The body is read before isSuccessful is checked, so a non-2xx response, for which
            // Retrofit returns a null body, falls into the else branch. For example, HTTP 404
            // gives errorCode 404 and the HTTP reason text as the message.
            ServerResponse<ReadStatsResponseItem> respExt = resp.body();
            if (resp.isSuccessful() && respExt != null) {
                if (respExt.isSuccess()) {
                    result.data = respExt.data.id;
                } else {
                    result.errorMessage = respExt.status;
                }
            } else {
                result.errorCode = resp.code();
                result.errorMessage = resp.message();
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Runtime argument and state errors raised during the call are reported through
            // errorMessage instead of propagating to the io thread.
            result.errorMessage = e.getMessage();
        } catch (SocketTimeoutException | SocketException e) {
            result.errorMessage = "Timeout";
            result.errorMessage = e.getMessage();
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        }
    }


    @MainThread
    @Override
    public void getBestsellers(int offset, int limit, @NonNull final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> listener) {
        // With null criteria, requestBooks adds no "data" entry, so the plain list is requested.
        getBooks(offset, limit, null, listener);
    }

        @MainThread
    @Override
    public void getBooks(final int offset, final int limit, @Nullable String criteria,
                         @NonNull final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> listener) {
            // The listener receives data, message and code on the main thread; a throw inside the
            // callable reaches it through deliverError with code 0.
            Observable.fromCallable(() -> getBooksResult(offset, limit, criteria))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> deliverResult(listener, result),
                            e -> deliverError(listener, e)
                    );
    }

    private ApiResult getBooksResult(int offset, int limit, @Nullable String critria) throws Exception {
        return requestBooks(offset, limit, critria);
    }

    private static void deliverResult(IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> listener, ApiResult result) throws Exception {
        // The cast is unchecked: result.data is a List of BookItem on success and null otherwise.
        listener.onComplete((List<BookItem>) result.data, result.errorMessage, result.errorCode);

    }

    private static void deliverError(IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> listener, Throwable error) throws Exception {
        listener.onComplete(null, error.getMessage(), 0);
    }

    @NonNull
    @WorkerThread
    private synchronized ApiResult<List<BookItem>> requestBooks(final int offset, final int limit, @Nullable String criteria) {
        ApiResult<List<BookItem>> result = new ApiResult<>();
        Map<String, String> params = new HashMap<>();
        if (criteria != null) {
            // The one criteria string fills both constructor arguments of BookSearchParams.
            String data = gson.toJson(new BookSearchParams(criteria, criteria), BookSearchParams.class);
            params.put("data", data);
        }
        try {
            Response<ServerResponse<List<BookItem>>> resp = apiService.getBooks(offset, limit, params)
                    .execute();
            ServerResponse<List<BookItem>> respExt = resp.body();
            if (resp.isSuccessful() && respExt != null) {
                if (respExt.isSuccess()) {
                    result.data = respExt.data;
                } else {
                    result.errorMessage = respExt.status;
                }
            } else {
                result.errorCode = resp.code();
                result.errorMessage = resp.message();
            }
        } catch (SocketTimeoutException | SocketException e) {
            // Socket timeouts and socket errors get the prefix "Timeout : " in front of the
            // exception message.
            result.errorMessage = "Timeout : " + e.getMessage();
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Gson serializes this with the key "TYPE" because of SerializedName; for example, a token
     * "abc" becomes {"TYPE":"abc"}.
     */
    static class ShelfQuery {
        @SerializedName("TYPE")
        String type;

        ShelfQuery(String type) {
            this.type = type;
        }

    }

    private synchronized ApiResult<ProfileInfo> requestProfileInfo(@NonNull String userId, @NonNull String profileToken) {
        ApiResult<ProfileInfo> result = new ApiResult<>();
        // The user id and profile token are sent together as a single JSON argument built from
        // AuthInfo.
        String profile = gson.toJson(new AuthInfo(userId, profileToken), AuthInfo.class);
        try {
            retrofit2.Response<ServerInconsistentResponse<ProfileInfo>> resp = apiService.getProfileInfo(profile)
                    .execute();
            ServerResponse<ProfileInfo> respExt = resp.body();
            if (resp.isSuccessful() && respExt != null) {
                if (respExt.isSuccess()) {
                    result.data = respExt.data;
                } else {
                    result.errorMessage = respExt.status;
                }
            } else {
                result.errorCode = resp.code();
                result.errorMessage = resp.message();
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            result.errorMessage = e.getMessage();
        } catch (SocketTimeoutException | SocketException e) {
            result.errorMessage = e.getMessage();
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Called at most once per download, with the response length in bytes, before any bytes are
     * written to the file.
     */
    interface ProgressListener {
        void onFileSizeAvailable(int fileSizeBytes);
    }

    public  static String signRequest(@NonNull String bookFormat, @NonNull String profileId, @NonNull String profileToken, @NonNull String rType, @NonNull String cpId, @NonNull String os) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // The arguments reach BackendSign.createSign in a different order: profileId and
        // profileToken come first, then bookFormat, rType, cpId and os.
        return BackendSign.createSign(profileId, profileToken, bookFormat, rType, cpId, os);
    }

    @WorkerThread
    @Override
    public boolean downloadBook(long bookId, @NonNull String fileSavePath, @NonNull String bookFormat,
                                @Nullable final ProgressListener fileSizeListener,
                                @NonNull final LocalFilesManagerCommon.IProgressListener listener,
                                @NonNull ErrorInfo errorInfo) {
        // The method returns true only when the response reports a positive length and
        // writeStreamToFile succeeds. Every other path returns false, and all except cancellation
        // fill errorInfo.
        boolean result = false;
        ResponseBody body = null;
        try {
            Response<ResponseBody> resp = apiService.downloadBook(bookId, bookFormat)
                    .execute();
            if (resp.isSuccessful()) {
                int fileSize = 0;
                body = resp.body();
                if (body != null)
                    fileSize = (int) body.contentLength();
                if (fileSize > 0) {
                    if (fileSizeListener != null)
                        fileSizeListener.onFileSizeAvailable(fileSize);
                    InputStream is = body.byteStream();
                    LocalFilesManager fileManager = new LocalFilesManager();
                    if (fileManager.writeStreamToFile(is, fileSavePath, fileSize, listener)) {
                        result = true;
                    } else {
                        errorInfo.message = "Error while downloading book file";
                    }
                } else {
                    MediaType type = null;
                    if (body != null) type = body.contentType();
                    // A JSON error body is recognized by its subtype, so "application/json;
                    // charset=utf-8" matches. That body is parsed as a ServerResponse and its
                    // status is appended to the message.
                    if (type != null && "json".equals(type.subtype())) {
                        ServerResponse sResp = gson.fromJson(body.string(), ServerResponse.class);
                        errorInfo.message = "Error while downloading book file: " + sResp.status;
                    } else {
                        errorInfo.message = "Error while downloading book file";
                    }
                }
            } else {
                errorInfo.code = resp.code();
                errorInfo.message = resp.message();
            }
        } catch (SocketTimeoutException | SocketException e) {
            errorInfo.message = "Timeout";
        } catch (InterruptedIOException e) {
            // Request was cancelled; no error message is reported
        } catch (IOException e) {
            errorInfo.message = e.getMessage();
        } finally {
            // Closing in finally releases the response on every path, including after
            // body.string() has consumed it and after a cancellation.
            if (body != null)
                body.close();
        }
        return result;
    }

}
