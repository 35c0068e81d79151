/* Stand-in for the Facebook SDK's GraphRequest, plain (see FacebookSdk): the Graph API is not reachable, so every
 * request answers, on the main looper, with an empty list ({"data": []}): the placeholder account manages no pages. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("data", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (callback != null) callback.onCompleted(new GraphResponse(json));
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
