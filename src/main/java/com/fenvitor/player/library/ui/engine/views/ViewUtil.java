/*
 * Runs a tapped component's target according to the target's runtime type. Web targets open
 * through the custom-tabs helper, web-app targets launch their own activity, and action targets
 * broadcast each action name on the shared string bus.
 */
package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.engine.views.utils.WebViewUtil;
import com.fenvitor.player.library.ui.engine.views.web.WebAppView;

import java.util.List;

public class ViewUtil {

    /**
     * Returns false only when the target matches none of the three types, so the caller can handle
     * it another way. For a web target, the result is whatever the helper reports.
     */
    public static boolean executeCustomAction(UIComponent sourceComponent, UIComponent targetComponent) {
        if (targetComponent instanceof WebView) {
            WebView webView = (WebView) targetComponent;
            return WebViewUtil.openWebViewWithCustomTabs(targetComponent.getContext(), sourceComponent, webView);
        }
        if (targetComponent instanceof WebAppView) {
            WebAppView webAppView = (WebAppView) targetComponent;
            webAppView.startWebAppActivity();
            return true;
        }
        if (targetComponent instanceof ActionView) {
            ActionView actionView = (ActionView) targetComponent;
            List<ActionView.Action> actions = actionView.getActions();
            // Actions are posted in list order, and an empty list posts nothing but still returns
            // true.
            for (ActionView.Action action : actions) {
                GeneralActionBus.getInstance().post(action.name);
            }
            return true;
        }
        return false;
    }
}
