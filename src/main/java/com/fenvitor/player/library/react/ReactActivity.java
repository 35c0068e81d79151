/*
 * Builds a React Native instance in onCreate and forwards the host's lifecycle and Back presses to
 * it while it exists. onPause, onResume and onDestroy pass the host events on, and onDestroy
 * releases the instance and clears the field. The null checks keep Back and the lifecycle working
 * on the plain activity once React is gone.
 */
package com.fenvitor.player.library.react;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.BaseActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;

/**
 * Base of the activities that host React Native screens (react components, call-to-listen popup):
 * it owns the activity's React instance and forwards the host lifecycle and the Back button to it.
 */
public abstract class ReactActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    private ReactInstanceManager reactInstanceManager;

    @Override
    protected void onCreate() {
        // The JavaScript is read from the react.bundle asset, and developer support follows the
        // an_cfg_debug flag. The instance starts as RESUMED with this activity as the current one.
        reactInstanceManager = ReactInstanceManager.builder()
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
    }

    /**
     * @return the React instance of this activity, null when React is not available
     */
    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript leaves the Back press unhandled. It must go to super,
        // because this class's onBackPressed would hand the press back to React.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes to React first, and the platform handles it once the instance is destroyed.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactInstanceManager != null) {
            // The host is told it is destroyed before the instance is torn down. Nulling the field
            // makes later lifecycle calls and Back presses skip React.
            reactInstanceManager.onHostDestroy();
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }
}
