/*
 * Declares the backend endpoints as a Retrofit interface. Each path is relative and resolves
 * against the base URL chosen when ApiHelperCommon builds the service.
 */
package com.zalratec.books.api;

import android.support.annotation.NonNull;

import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.api.model.ProfileInfo;
import com.zalratec.books.api.model.ReadStatsResponseItem;
import com.zalratec.books.api.model.ServerInconsistentResponse;
import com.zalratec.books.api.model.ServerResponse;
import com.zalratec.books.api.model.ShelfItem;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit backend API configuration
 */
interface BackendApi {

    /**
     * Sends the auth payload as the single form field "data".
     */
    @FormUrlEncoded
    @POST("auth_token")
    Call<ServerInconsistentResponse<ProfileInfo>> getProfileInfo(
            @Field("data") String authData);

    /**
     * Offset and limit travel in the query string, and the FieldMap entries form the URL-encoded
     * body; an empty map gives an empty body.
     */
    @FormUrlEncoded
    @POST("book/all")
    Call<ServerResponse<List<BookItem>>> getBooks(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @FieldMap Map<String, String> data);
    @FormUrlEncoded
    @POST("rack/all")
    Call<ServerResponse<List<ShelfItem>>> getBestBookShelves(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @NonNull
            @Query("token") String token,
            @FieldMap Map<String, String> data);


    /**
     * userId and bookId are placed into the path, for example user/5/book/12/read.
     */
    @FormUrlEncoded
    @POST("user/{userId}/book/{bookId}/read")
    Call<ServerInconsistentResponse<ReadStatsResponseItem>> sendReadStats(
            @Path("userId") long userId,
            @Path("bookId") long bookId,
            @NonNull
            @Query("token") String token,
            @Field("data") String data);

    @Streaming
    @GET("GetEncryptedBook")
    Call<ResponseBody> downloadBook(
            @Query("book_id") long bookId,
            @NonNull
            @Query("extension") String extension);
}
