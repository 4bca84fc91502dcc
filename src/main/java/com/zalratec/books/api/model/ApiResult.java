/*
 * Carries a server call's outcome in public data, errorMessage and errorCode fields. Each
 * constructor sets only its own fields, so the others stay null or 0.
 */
package com.zalratec.books.api.model;

import javax.annotation.Nullable;

@Nullable
public class ApiResult<T> {
    public T data;
    public String errorMessage;
    public int errorCode;

    public ApiResult(T data, String errorMessage, int errorCode) {
        this.data = data;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public ApiResult(T bookInfo) {
        this.data = bookInfo;
    }

    public ApiResult(String errorMess, int errorCode) {
        this.errorMessage = errorMess;
        this.errorCode = errorCode;
    }

    public ApiResult() {
    }
}
