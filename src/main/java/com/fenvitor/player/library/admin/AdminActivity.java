/*
 * Hosts the React Native "Admin" screen. When the an_cfg_debug resource is true on Android 6.0 and
 * above, it first checks that the app may draw overlays, sending the user to system settings and
 * re-checking on return. Once allowed, or when no check applies, it builds a ReactInstanceManager
 * from the bundled JS, mounts the component and registers itself with PlayerModule under a
 * per-instance id. Lifecycle, back and menu key events are then forwarded to the React instance,
 * and onDestroy tears it down and removes the registration.
 */
package com.fenvitor.player.library.admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.react.PlayerPackage;
import com.fenvitor.player.library.react.ReactListener;
import com.fenvitor.player.library.ui.BaseActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;

import java.util.HashMap;

public class AdminActivity extends BaseActivity implements DefaultHardwareBackBtnHandler, ReactListener {
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private int id;

    public AdminActivity() {
        // Id shared by the JS initial props and the PlayerModule registration. The cast keeps only
        // the low 32 bits of the millisecond clock, so the value may be negative.
        id = (int) System.currentTimeMillis();
    }

    @Override
    protected void onCreate() {
        checkPermissions();
    }

    public void checkPermissions() {
        // Cfg: check capture window permission
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getResources().getBoolean(R.bool.an_cfg_debug)) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The view is not built here. onActivityResult calls checkPermissions again, which
                // reopens settings while the permission is still missing.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                setView();
            }
        } else {
            setView();
        }
    }

    /**
     * Sets up the React Native root view for the admin screen
     */
    private void setView() {
        Log.d(TAG, "setView");

        mReactRootView = new ReactRootView(this);

        // Developer support follows the same debug flag that gates the overlay check. The JS is
        // loaded from the react.bundle asset, with index as the entry module.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("react.bundle")
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new PlayerPackage())
                .addPackage(new SvgPackage())
                .setUseDeveloperSupport(getResources().getBoolean(R.bool.an_cfg_debug))
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setCurrentActivity(this)
                .build();

        // Pass the component id as initial property of the Admin component
        Bundle initialProperties = new Bundle();
        initialProperties.putInt("uiComponentId", id);

        mReactRootView.startReactApplication(mReactInstanceManager, "Admin", initialProperties);
        // Registered under the same id that is passed to the JS side as uiComponentId; onDestroy
        // removes it.
        PlayerModule.registerUIComponent(id, this);
        setContentView(mReactRootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            checkPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            checkPermissions();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        Log.d(TAG, "invokeDefault");
        // React Native calls this when JS does not consume the back press; the default handling
        // runs, then the React host is paused.
        super.onBackPressed();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The manager stays null until setView runs, so lifecycle callbacks during a pending
        // overlay request do nothing.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReactRootView != null) {
            // The root view is unmounted before the manager it was started with is destroyed.
            mReactRootView.unmountReactApplication();
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
            mReactInstanceManager.destroy();
        }

        PlayerModule.unregisterUIComponent(id);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBack");

        if (mReactInstanceManager != null) {
            // Once React is running, back presses go to JS first; JS falls back through
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            // The menu key opens the React developer menu and is consumed only while a manager
            // exists.
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void done() {

    }

    @Override
    public void openStream(String stream_streamType) {

    }

    @Override
    public void openStream(HashMap<String, Object> stationItem, String stream_streamType) {

    }

    @Override
    public void openView(String viewName, ReadableMap parameterNamesAndValues) {

    }
}
