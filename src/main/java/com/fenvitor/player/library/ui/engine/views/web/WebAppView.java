/*
 * Stands in the layout for a web app and has nothing to show; startWebAppActivity opens its "url"
 * attribute in WebAppActivity, passing the station id for tracking.
 */
package com.fenvitor.player.library.ui.engine.views.web;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A web app (type webapp): opening it starts WebAppActivity on its url instead of showing a view in the layout.
 */
public class WebAppView extends UIComponent {

    public static final String TYPENAME = "webapp";

    public WebAppView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // An empty placeholder view: the content appears only in WebAppActivity.
        return new View(getContext());
    }

    public void startWebAppActivity() {
        Intent intent = new Intent(getContext(), WebAppActivity.class);
        // Without a "url" attribute the extra is null, and WebAppActivity finishes right away.
        intent.putExtra(WebAppActivity.EXTRA_URL, getUIAttributeStringValue("url", null));
        intent.putExtra(WebAppActivity.EXTRA_STATION_ID, getStationId());
        getContext().startActivity(intent);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
