package com.zalratec.books.api;

import android.support.annotation.Nullable;

/**
 * An error of a server request: its message and HTTP status code (-1 while no code is known,
 * 0 when the request did not reach the server).
 */
public class ErrorInfo {
    @Nullable
    public String message;
    public int code = -1;

    public ErrorInfo() {
    }

    public ErrorInfo(@Nullable String message, int code) {
        this.message = message;
        this.code = code;
    }

    /**
     * The message followed by the status code, when there is one.
     */
    public String getDetailedMessage() {
        return code > 0 ? message + " (code = " + code + ")" : String.valueOf(message);
    }

    @Override
    public String toString() {
        return "ErrorInfo{message=" + message + ", code=" + code + '}';
    }
}
