// Stand-in for the appbox HTTP library's request failure.
package com.appbox.retrofithttp.exception;

/** A failed request: the HTTP status, or -1 when the transport failed. */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
