// Stand-in for the Palm ID SDK authorization manager: an in-process registry of requests by id.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PalmAuthManager {
    public static final PalmAuthManager INSTANCE = new PalmAuthManager();

    public final Map<String, PalmAuthRequest> requests = new ConcurrentHashMap<>();

    public static PalmAuthManager getInstance(Context context) {
        return INSTANCE;
    }

    public void addAuthRequest(PalmAuthRequest request) {
        requests.put(request.getAuthRequestId(), request);
    }

    // null when no request has that id
    public PalmAuthRequest getAuthRequest(String id) {
        return id == null ? null : requests.get(id);
    }
}
