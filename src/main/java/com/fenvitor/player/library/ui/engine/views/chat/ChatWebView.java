/*
 * Shows a terms and conditions web page above an accept button, as a UI component built from a
 * UIObject. createUIObject stores a ChatEulaEvent in the private params under a key. When accept
 * is tapped, the component reads that event back, posts it on ChatEulaBus if it is present and has
 * the right type, and then goes back. The WebView is destroyed in clean.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Chat terms screen (type chat_web_view), opened before the chat sign-in when the user has not agreed yet:
 * shows the terms and conditions page; "accept" posts the carried ChatEulaEvent (AGREE_FROM_*), which
 * starts the sign-in, and closes the screen.
 */
public class ChatWebView extends UIComponent {

    public static final String TYPENAME = "chat_web_view";
    /**
     * Private-params key shared by createUIObject and the accept handler, so both must use this
     * same constant.
     */
    private static final String KEY_EVENT = "chat_eula_event";
    /**
     * Appended directly after the configured terms URL, giving base + "?appId=" + the application
     * id.
     */
    private static final String APP_ID_PARAM = "?appId=";

    private android.webkit.WebView webView;

    public ChatWebView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent, ChatEulaBus.ChatEulaEvent event) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute(KEY_EVENT, event));
        return uiObject;
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        webView = new android.webkit.WebView(getContext());
        webView.setWebViewClient(new android.webkit.WebViewClient());
        webView.loadUrl(StringsManager.getInstance().getString(R.string.an_cfg_terms_and_conditions_url)
                + APP_ID_PARAM + ApplicationManager.getInstance().getAppId());
        // A height of zero with weight 1 lets the web view take all the height the accept button
        // leaves over.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button accept = new Button(getContext());
        accept.setText(StringsManager.getInstance().getString(R.string.an_gdprform_accept));
        accept.setOnClickListener(v -> {
            UIAttribute eventAttribute = getUIAttribute(KEY_EVENT);
            // If the attribute is missing or holds another type, nothing is posted, but the screen
            // still closes below.
            if (eventAttribute != null && eventAttribute.getValue() instanceof ChatEulaBus.ChatEulaEvent) {
                ChatEulaBus.getInstance().post((ChatEulaBus.ChatEulaEvent) eventAttribute.getValue());
            }
            goBack();
        });
        layout.addView(accept, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_terms_and_conditions);
    }

    @Override
    public void clean() {
        // webView is only set by generateView, so it is null when no view was built; clearing it
        // makes a repeated clean do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
