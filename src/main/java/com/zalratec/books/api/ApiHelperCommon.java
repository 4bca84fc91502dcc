/*
 * Builds one Retrofit-backed BackendApi service at construction and uses it to fetch paged book
 * lists. getBooks and getBestsellers are called on the main thread: they run the blocking
 * requestBooks on an RxJava IO thread and hand its ApiResult back to the listener on the main
 * thread. requestBooks catches HTTP failures, server-side failures and I/O exceptions and records
 * them in fields of one ApiResult instead of throwing. The listener therefore receives either data
 * or a message, with an HTTP code where one exists. A thread-safe debug flag is kept alongside and
 * is touched only through its two accessors.
 */
package com.zalratec.books.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalratec.books.api.model.ApiResult;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.api.model.BookSearchParams;
import com.zalratec.books.api.model.ServerResponse;
import com.zalratec.books.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ApiSignInterceptor;

/**
 * Implements IApiHelper based on backend API helper classes
 */
public abstract class ApiHelperCommon implements IApiHelper {

    public static final String appName = "BeebooksAndroid";
    private static final String baseUrl = "http://api.books.example/book/";

    /**
     * AtomicBoolean lets the flag be read and written from different threads without extra
     * locking.
     */
    private final AtomicBoolean debugModeEnabled = new AtomicBoolean(false);
    private static final String logTag = "ApiHelperCommon";
    /**
     * Backend API service
     */
    protected final BackendApi apiService;
    /**
     * Request param name for JSON data
     */
    protected static final String REQUEST_PARAM_DATA = "data";
    /**
     * Plain Gson used to serialize search parameters into the form body. The constructor declares
     * a local gson of the same name, which is used only to build the response converter.
     */
    protected final Gson gson = new Gson();

    /**
     * Constructs an instance and performs initialisation
     *
     * @param appContext application context
     */
    public ApiHelperCommon(@NonNull Context appContext) {
        // gathering data for outgoing requests
        int appNameId = appContext.getApplicationInfo().labelRes;
        String pkgName = appContext.getPackageName();
        // Combines the release name and the API level, for example "9(28)" when RELEASE is "9" and
        // SDK_INT is 28.
        String osVersion = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ')';
        String appTitle = appContext.getString(appNameId);
        // Stays empty if the package lookup throws, so the interceptor is then built with an empty
        // version string.
        String appVersion = "";
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(pkgName, 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Built from the four values gathered above and added to the HTTP client, so it applies to
        // every request of this service.
        ApiSignInterceptor apiSignInterceptor = new ApiSignInterceptor(appTitle, appVersion, pkgName, osVersion);

        // The setting books.api.baseUrl points the app at another host, e.g. a stand-in server.
        String apiBaseUrl = System.getProperty("books.api.baseUrl", baseUrl);

        // This lenient Gson with ServerResponseDataAdapterFactory registered is the first
        // converter. Retrofit tries converters in the order added, so this one parses responses
        // before the default one is consulted.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ServerResponseDataAdapterFactory())
                .setLenient()
                .create();


        //building retrofit object
        final Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create());

        // Application interceptors run in the order added, so the logging interceptor below sees
        // each request after apiSignInterceptor has handled it. Both timeouts are 60 seconds and
        // surface as SocketTimeoutException in requestBooks.
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(apiSignInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        // Full body logging is attached only while the app log is enabled.
        if (Log.isEnabled()) {
            httpClient.addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        builder.client(httpClient.build());


        Retrofit retrofit = builder.build();
        // Each call on the created proxy returns a fresh Call, which requestBooks executes
        // synchronously.
        apiService = retrofit.create(BackendApi.class);
    }

    /**
     * Returns a flag indicating debug mode
     *
     * @return debug mode status
     */
    public boolean isDebugModeEnabled() {
        return debugModeEnabled.get();
    }

    /**
     * Sets a flag indicating debug mode
     */
    public void setDebugModeEnabled(boolean debugModeEnabled) {
        this.debugModeEnabled.set(debugModeEnabled);
    }

    @Override
    @MainThread
    public void getBooks(final int offset, final int limit, @Nullable final String searchQuery, @NonNull final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> onRequestCompleteListener) {
        new StringBuilder()
                .append("books: ")
                .append(offset)
                .append(" + ")
                .append(limit)
                .toString();
        // fromCallable defers the blocking request until subscription, subscribeOn moves it to the
        // IO scheduler, and observeOn returns delivery to the main thread. Any exception escaping
        // requestBooks reaches deliverError rather than deliverResult.
        Observable
                .fromCallable(() -> getBooksResult(offset, limit, searchQuery))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverResult(onRequestCompleteListener, result),
                        throwable -> deliverError(onRequestCompleteListener, throwable));
    }

    /**
     * Its throws clause matches the Callable used by fromCallable.
     */
    private ApiResult<List<BookItem>> getBooksResult(final int offset, final int limit, final String searchQuery) throws Exception {
        return requestBooks(offset, limit, searchQuery);
    }

    private static void deliverResult(final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> complete, ApiResult<List<BookItem>> result) throws Exception {
        // Passes the three ApiResult fields through unchanged; after a successful request
        // requestBooks has set only data.
        complete.onComplete(result.data, result.errorMessage, result.errorCode);
    }

    private static void deliverError(final IApiHelperCommon.IApiRequestCompleteListener complete, Throwable throwable) throws Exception {
        // Failures outside requestBooks' own handling reach the listener with null data, the
        // throwable's message and code 0.
        complete.onComplete(null, throwable.getMessage(), 0);
    }

    @Override
    @MainThread
    public void getBestsellers(final int offset, final int limit, @NonNull final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> onRequestCompleteListener) {
        // A null query makes requestBooks send an empty form map, so the request carries only
        // offset and limit.
        getBooks(offset, limit, null, onRequestCompleteListener);
    }


    /**
     * Performs a blocking call to the backend to fetch books.
     * Validates the received result and processes response assuming that response body contains
     * server response (not error response).
     *
     * @return API result
     */
    @NonNull
    @WorkerThread
    private synchronized ApiResult<List<BookItem>> requestBooks(final int offset, final int limit, @Nullable final String searchQuery) {
        // The method is synchronized on this helper, so concurrent getBooks calls send their HTTP
        // requests one after another.
        ApiResult<List<BookItem>> apiResult = new ApiResult<>();
        Map<String, String> data = new HashMap<>();
        if (searchQuery != null) {
            // The same query fills both constructor arguments. For the query "war", the form field
            // data carries that object serialized as JSON by the plain Gson field.
            BookSearchParams bookSearchParams = new BookSearchParams(searchQuery, searchQuery);
            data.put(REQUEST_PARAM_DATA, gson.toJson(bookSearchParams, BookSearchParams.class));
        }
        try {
            // We're using synchronous request mode for background thread
            Response<ServerResponse<List<BookItem>>> response = apiService.getBooks(offset, limit, data).execute();
            ServerResponse<List<BookItem>> body = response.body();
            // There are three outcomes. A 2xx response whose body reports isSuccess yields data. A
            // 2xx body that reports failure puts its status text into errorMessage. A non-2xx code
            // or an empty body sets errorCode and errorMessage from the HTTP status, for example
            // 404 and "Not Found".
            if (response.isSuccessful() && body != null) {
                if (body.isSuccess()) {
                    // Успешная обработка запроса на стороне сервера, данные получены и разобраны
                    apiResult.data = body.data;
                } else {
                    // Сервер вернул ответ, но обработка запроса не удалась, сообщение об ошибке в поле status
                    apiResult.errorMessage = body.status;
                }
            } else {
                apiResult.errorCode = response.code();
                apiResult.errorMessage = response.message();
                new StringBuilder()
                        .append("HTTP Response: ")
                        .append(response.code())
                        .append("; ")
                        .append(response.message())
                        .toString();
            }
        } catch (SocketTimeoutException | SocketException e) {
            // These clauses must precede the IOException clause because both socket exceptions are
            // its subclasses. Both kinds get the "Timeout : " prefix.
            apiResult.errorMessage = "Timeout : " + e.getMessage();
        } catch (IOException e) {
            // Other I/O failures, such as an unknown host, keep their own message, which may be
            // null.
            apiResult.errorMessage = e.getMessage();
        }
        new StringBuilder()
                .append("getBooks: ")
                .append(apiResult.data != null ? apiResult.data.size() : "-1")
                .toString();

        // Never null. After a caught exception, data is unset and errorCode keeps the value
        // ApiResult starts with.
        return apiResult;
    }
}
