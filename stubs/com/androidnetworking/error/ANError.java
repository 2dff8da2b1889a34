// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking) ANError: a failed request; the code is the HTTP status, or 0 when no response came.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
