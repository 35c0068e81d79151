/*
 * Sets up the Cast route button for the player. Without Play Services or a CastContext, the button
 * is hidden and setup stops, leaving the router fields null. Otherwise a state listener logs
 * changes, and a route selector for the receiver id from string resources is attached to the
 * button. A callback is then registered on MediaRouter with active scanning. clean() removes that
 * callback, and canUseCast checks both conditions again.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayerViewCastUtil {
    private static final String TAG = "PlayerViewCastUtil";

    private CastContext castContext;
    private CastStateListener castStateListener;
    private PlayerView playerView;
    private MediaRouteButton mMediaRouteButton;
    private Context context;
	private int mRouteCount = 0;
	private MediaRouter mMediaRouter;
	private CastDevice mSelectedDevice;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter.Callback mMediaRouterCallback;

    public PlayerViewCastUtil(PlayerView playerView) {
        this.playerView = playerView;
        context = playerView.getContext();
        mMediaRouteButton = (MediaRouteButton) playerView.getView()
                .findViewById(R.id.media_route_button);

        int gmsAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);

        // Returns before castContext is set, so canUseCast reports false and clean skips the
        // router.
        if (gmsAvailable != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
            mMediaRouteButton.setVisibility(View.GONE);
            return;
        }

        // getSharedInstance can throw; any exception is treated like an unavailable context.
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            castContext = null;
        }

        if (castContext == null) {
            mMediaRouteButton.setVisibility(View.GONE);
            return;
        }

        // Only logs; the button's state is not changed here.
        castStateListener = newState -> {
            Log.i(TAG, "cast state = " + newState);
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                Log.d(TAG, "found cast devices");
            }
        };
        castContext.addCastStateListener(castStateListener);
		// Uses the application context from the Facebook SDK rather than the view's context.
		mMediaRouter = MediaRouter.getInstance(FacebookSdk.getApplicationContext());
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(CastMediaControlIntent.categoryForCast(
						context.getResources().getString(R.string.google_cast_id)))
				.build();

		// The callback only defers to the default; it is registered so the router scans with this
		// selector.
		mMediaRouterCallback = new MediaRouter.Callback() {
			@Override
			public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
				super.onRouteSelected(router, route);
			}
		};

		mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
        // Active scanning continues until clean() removes the callback.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
	                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void clean() {
		// Null when the constructor returned early, so there is nothing to remove.
		if (mMediaRouter != null) {
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
    }

	/**
	 * Play Services availability is queried anew on each call, not cached from the constructor.
	 */
	public boolean canUseCast() {
		return castContext != null &&
				GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
						== ConnectionResult.SUCCESS;
	}
}
