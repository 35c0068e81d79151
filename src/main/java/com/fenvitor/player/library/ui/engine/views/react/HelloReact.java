/*
 * Wraps a fixed React Native module named HelloReact as a UI engine component. generateView mounts
 * the module in a new ReactRootView, and clean unmounts it and drops the reference.
 */
package com.fenvitor.player.library.ui.engine.views.react;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.facebook.react.ReactRootView;

public class HelloReact extends UIComponent {
    private ReactRootView mReactRootView;
    public static final String TYPENAME = "hello_react";

    public HelloReact(AppCompatActivity context,
                      UIComponent parent,
                      FragmentManager fragmentManager,
                      UIObject params,
                      UIObject privateParams)
    {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView()
    {
        // The hosting context must be a ReactActivity, because its instance manager runs the
        // module; any other activity throws ClassCastException here.
        ReactActivity activity = (ReactActivity) getContext();

        mReactRootView = new ReactRootView(getContext());

        // No initial props are passed, so the module starts without any of this component's
        // attributes.
        mReactRootView.startReactApplication(activity.getReactInstanceManager(), "HelloReact", null);

        return mReactRootView;
    }

    @Override
    public void clean() {
        super.clean();

        // Guards against clean running before generateView or running twice.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactRootView = null;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
