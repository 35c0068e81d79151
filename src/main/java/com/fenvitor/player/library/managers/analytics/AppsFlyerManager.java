/*
 * Forwards a few app events to the AppsFlyer SDK, but only when an AppsFlyer id is set in the
 * string resources. The constructor reads that id, initialises the shared AppsFlyerLib singleton
 * with a conversion listener that ignores every callback, and starts tracking against the
 * application instance. Each track method then checks the used flag. When no id was configured it
 * does nothing; otherwise it sends one event name plus a small map of values, using the context
 * held in contextRef.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager {

    /**
     * Becomes true only when cfg_appsflyer_id is non-empty, and every track method is skipped
     * while it stays false.
     */
    private boolean used = false;
    /**
     * Held weakly so this manager does not keep the constructor's context from being collected; it
     * is assigned only in the configured branch.
     */
    private WeakReference<Context> contextRef;

    public AppsFlyerManager(Context context) {
        String appsFlyerId = context.getResources().getString(R.string.cfg_appsflyer_id);
        if (!StringUtil.isStringEmpty(appsFlyerId)) {
            used = true;
            contextRef = new WeakReference<>(context);
            // All four callbacks are empty, so conversion and attribution results from the SDK are
            // received and dropped.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

                @Override
                public void onInstallConversionDataLoaded(Map<String, String> map) {}

                @Override
                public void onInstallConversionFailure(String s) {}

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {}

                @Override
                public void onAttributionFailure(String s) {}

            };
            AppsFlyerLib.getInstance().init(appsFlyerId, conversionListener, context);
            // Tracking is started with the application singleton, while init above used the
            // context passed to the constructor.
            AppsFlyerLib.getInstance().startTracking(PlayerApplication.getInstance());
        }
    }

    public void trackLoadScreenView(long duration){
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("time", duration);
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), "load_screen", eventValue);
        }
    }

    public void trackCallToListen(String phoneNumber){
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("number", phoneNumber);
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), "call_to_listen", eventValue);
        }
    }

    public void trackStream(Stream stream, long duration) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("live", stream.getLive());
            eventValue.put("duration", duration);
            // The event name comes from the stream kind: a stream that Util.isVideo accepts gives
            // "stream_video", and any other stream gives "stream_audio".
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), "stream_" + (Util.isVideo(stream) ? "video" : "audio"), eventValue);
        }
    }

    public void trackSocialItem(SocialItem socialItem) {
        if(used) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("name", socialItem.getName());
            eventValue.put("id", socialItem.getId());
            eventValue.put("url", socialItem.getUrl());
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), "social", eventValue);
        }
    }

    public void trackPurchase(){
        if(used) {
            HashMap<String, Object> eventValue = new HashMap<>();
            // The value map is empty, so only the event name is reported.
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), "af_purchase", eventValue);
        }
    }
}
