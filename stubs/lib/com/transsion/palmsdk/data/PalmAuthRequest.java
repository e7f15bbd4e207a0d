// Stand-in for the Palm ID SDK authorization request: its parameters and the outcome the app hands back.
package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;

public class PalmAuthRequest {
    public final String requestId;
    public final PalmAuthParam authParam;
    // The outcome may be set from a network thread
    public volatile Bundle result;
    public volatile int errorCode;
    public volatile String errorMessage;
    public volatile boolean cancelled;
    public volatile boolean done;

    public PalmAuthRequest(String requestId, PalmAuthParam authParam) {
        this.requestId = requestId;
        this.authParam = authParam;
    }

    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    public String getAuthRequestId() {
        return requestId;
    }

    public void setResult(Bundle result) {
        this.result = result;
        done = true;
    }

    public void setException(int code, String message) {
        errorCode = code;
        errorMessage = message;
        done = true;
    }

    public void onCancel() {
        cancelled = true;
        done = true;
    }

    public Bundle getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done;
    }
}
