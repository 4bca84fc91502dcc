package com.zalratec.books.api.model;

/**
 * Common abstraction for the data requested from the server
 *
 */
public class ServerResponse<T> {
    private static final String SUCCESS = "success";

    public String status;
    public T data;

    public boolean isSuccess() {
        // True only when status is exactly "success"; a null status gives false.
        return SUCCESS.equals(status);
    }
}
