package com.zalratec.books.api.model;

/**
 * The response json data is inconsistent. Some of the response json's contain json array where we
 * normally expect json object. Data classes extending {@link Data} are handled by
 * ServerResponseDataAdapterFactory, which skips such a json array and returns null
 * as data object
 *
 * @param <T> data object that may arrive as a json array
 */
public class ServerInconsistentResponse<T extends ServerInconsistentResponse.Data> extends ServerResponse<T> {
    /**
     * Base class of the data objects that may arrive as a json array
     */
    @SuppressWarnings("WeakerAccess")
    public static abstract class Data {

    }
}
