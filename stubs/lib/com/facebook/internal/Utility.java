/* Stand-in for the Facebook SDK's internal Utility, plain (see com.facebook.FacebookSdk): the "me" request answers, on
 * the main looper, with the placeholder account when a token is given. */
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utility {
    private Utility() {
    }

    public static void getGraphMeRequestWithCacheAsync(String accessToken, GraphMeRequestWithCacheCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onFailure(new FacebookException("not logged in"));
                return;
            }
            try {
                callback.onSuccess(new JSONObject().put("id", "100000000000001").put("name", "Placeholder User")
                        .put("first_name", "Placeholder").put("last_name", "User"));
            } catch (JSONException e) {
                callback.onFailure(new FacebookException(e.getMessage()));
            }
        });
    }

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }
}
