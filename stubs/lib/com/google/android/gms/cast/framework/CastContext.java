/* Stand-in for the Cast framework's CastContext. The Cast SDK needs Play services and a Cast device on the network, neither
 * of which the host has; this plain stand-in offers one Cast device: it adds a media route provider to the app's
 * (AndroidX) MediaRouter with one route in the Cast category of the receiver id that the app's OptionsProvider (manifest
 * meta-data, as the SDK reads it) gives, and in any Cast category the app's route selectors ask for. Choosing it starts a
 * CastSession (see SessionManager); the session's RemoteMediaClient keeps what it is asked to load and reports its state. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static CastContext instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;
    private String receiverCategory;

    private CastContext(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String provider = metaData == null ? null
                    : metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            if (provider != null) {
                OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
                receiverCategory = CastMediaControlIntent.categoryForCast(options.getCastOptions(context).getReceiverApplicationId());
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext", e);
        }
        MediaRouter.getInstance(context).addProvider(new DeviceProvider(context));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    void setCastState(int state) {
        if (state == castState) {
            return;
        }
        castState = state;
        handler.post(() -> {
            for (CastStateListener listener : castStateListeners) {
                listener.onCastStateChanged(state);
            }
        });
    }

    /** The one Cast device, as a media route. */
    private final class DeviceProvider extends MediaRouteProvider {
        DeviceProvider(Context context) {
            super(context);
        }

        @Override
        public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CATEGORY_CAST);
            if (receiverCategory != null) {
                filter.addCategory(receiverCategory);
            }
            if (request != null) {
                for (String category : request.getSelector().getControlCategories()) {
                    if (category.startsWith(CATEGORY_CAST)) {
                        filter.addCategory(category);
                    }
                }
            }
            MediaRouteDescriptor route = new MediaRouteDescriptor.Builder("cast-device", "Cast device")
                    .setDescription("Cast device")
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .setEnabled(true)
                    .build();
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
            if (castState == CastState.NO_DEVICES_AVAILABLE) {
                setCastState(CastState.NOT_CONNECTED);
            }
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    sessionManager.startSession();
                }

                @Override
                public void onUnselect(int reason) {
                    sessionManager.endSession();
                }
            };
        }
    }
}
