/*
 * Registers the player's native bridge with React Native. Each React context gets its own
 * PlayerModule bound to it, and the package contributes no native views.
 */
package com.fenvitor.player.library.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The application's React Native package: the PlayerModule, no view managers
 */
public class PlayerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, so every ReactApplicationContext owns a separate
        // PlayerModule instance.
        return Collections.<NativeModule>singletonList(new PlayerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
