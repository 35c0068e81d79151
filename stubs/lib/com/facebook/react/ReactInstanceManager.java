/* Stand-in for React Native's ReactInstanceManager. React Native needs its native JavaScript engine and the app's JS bundle,
 * neither of which the host has, so this plain stand-in runs no JavaScript: the React screens stay empty. It joins the
 * app's Java side: when a root view starts an application it creates the ReactApplicationContext and the packages' native
 * modules, as React Native would; it follows the host's lifecycle, and hands Back to the DefaultHardwareBackBtnHandler given
 * to onHostResume (with no JS, nothing else handles it). */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState initialLifecycleState,
                         Activity currentActivity) {
        this.application = application;
        this.packages = packages;
        this.lifecycleState = initialLifecycleState;
        this.currentActivity = currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Called by ReactRootView.startReactApplication: the context and native modules, once (no JS is run). */
    void createReactContextIfNeeded() {
        // Built synchronously on first start, unlike React Native, which creates the context in
        // the background.
        if (reactContext != null) {
            return;
        }
        reactContext = new ReactApplicationContext(application);
        reactContext.setCurrentActivity(currentActivity);
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            reactPackage.createViewManagers(reactContext);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        this.currentActivity = activity;
        if (reactContext != null) {
            reactContext.setCurrentActivity(activity);
        }
        lifecycleState = LifecycleState.RESUMED;
    }

    /**
     * The activity goes unchecked, unlike React Native, which asserts it is the current one.
     */
    public void onHostPause(Activity activity) {
        defaultBackButtonImpl = null;
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        currentActivity = null;
        if (reactContext != null) {
            reactContext.setCurrentActivity(null);
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void destroy() {
        onHostDestroy();
        nativeModules.clear();
        reactContext = null;
    }

    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        // no JS runtime, no developer menu
    }
}
