/*
 * Hosts the React Native app named by the component's "name" attribute and passes its attributes,
 * station data and unique ID as initial props. generateView builds and starts the root view.
 * onViewCreated then registers the component with PlayerModule and tracks a screen view. clean
 * unmounts the app and unregisters the ID. A missing app name or React instance manager means no
 * view and no registration.
 */
package com.fenvitor.player.library.ui.engine.views.react;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * Entry point for any generic <react></react> view with script source path in "name" attribute
 * Will start the application in name attribute
 */
public class ReactView extends UIComponent {

    private ReactRootView mReactRootView;
    private String appName = null;

    public static final String TYPENAME = "react";
    public static final String KEY_UI_COMPONENT_ID = "uiComponentId";

    public ReactView(AppCompatActivity context,
                     UIComponent parent,
                     FragmentManager fragmentManager,
                     UIObject params,
                     UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // Read once at construction; a missing name leaves it null, which disables the React view
        // entirely.
        appName = getUIAttributeStringValue("name");

        //far easier to filter in watson for debug, this will appear in the tag as well
        TAG = ReactView.class.getSimpleName() + "-"+appName;
    }

    @Override
    protected View generateView()
    {
        try {

            if (appName == null) {
                Log.d(TAG, "null app name");
                return null;
            }

            ReactActivity activity = (ReactActivity) getContext();
            ReactInstanceManager manager = activity.getReactInstanceManager();
            // Without a manager, execution falls through to the final return null.
            if (manager == null) {
                Log.d(TAG, "react not available");
            } else {
                mReactRootView = new ReactRootView(getContext());
                Bundle bundle = new Bundle();

                for (UIAttribute param : getParams().getAttributes())
                    bundle.putString(param.getName(), param.getStringValue());

                // Private params are written after public ones, so a private attribute with the
                // same name overwrites the public value in the bundle.
                for (UIAttribute param : getPrivateParams().getAttributes())
                    bundle.putString(param.getName(), param.getStringValue());

                // Added after all attributes, so the liveStreamId and posterImage keys take
                // precedence over any attributes with those names.
                putExtraParams(bundle);

                //Very important! This propagates the unique ID for this component instance
                bundle.putInt(KEY_UI_COMPONENT_ID, uiComponentId);

                //appName is the value of the name attribute of this react view
                mReactRootView.startReactApplication(manager, appName, bundle);

                return mReactRootView;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Repeats the checks from generateView, so only components that actually started an app
        // get registered and tracked.
        if (appName != null && ((ReactActivity)getContext()).getReactInstanceManager() != null){
            //important, register this component ID so the react app can reach it
            PlayerModule.registerUIComponent(uiComponentId, this);

            //track the react screen view
            AnalyticsManager.getInstance().trackReactScreenView(getStation(), AnalyticsManager.ScreenName.react, appName);
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    @Override
    public void clean() {
        super.clean();

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactRootView = null;
        // Removes the ID registered in onViewCreated.
        PlayerModule.unregisterUIComponent(uiComponentId);
    }

    private void putExtraParams(Bundle bundle) {

        Station station = getStation();
        // Without a station, neither key is added.
        if (station != null) {

            Stream liveStream = ChannelsManager.getInstance().getLiveStream(station.getId());
            // When the station has no live stream or no images, the key is still put, with a null
            // value.
            String liveStreamId = liveStream != null ? liveStream.getId() : null;
            String posterImage = station.getImages() != null ? station.getImages().getPoster() : null;

            bundle.putString("liveStreamId", liveStreamId);
            bundle.putString("posterImage", posterImage);
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
