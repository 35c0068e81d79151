/*
 * Shows a payment preview by loading a card class from another library at run time, so this module
 * has no compile-time reference to it. The card is built with the app id, station id, user id and
 * language, and its view is returned.
 */
package com.fenvitor.player.library.ui.engine.views.payment;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PaymentPreview extends UIComponent {
    public static final String TYPENAME = "payment_preview";

    public PaymentPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                          UIObject uiObject, UIObject focusedChild) {
        super(activity, parent, fragmentManager, uiObject, focusedChild);
    }

    @Override
    protected View generateView() {
        try {
            // Class.forName throws when that class is not on the classpath, which lands in the
            // catch below.
            Class clazz = Class.forName("com.fenvitor.paymentlibrary.ui.preview.PreviewCard");
            // The constructor must take exactly a Context and four Strings, in the order passed
            // below, or getConstructor throws.
            Constructor constructor = clazz.getConstructor(Context.class, String.class, String.class, String.class, String.class);

            Object previewCard = constructor.newInstance(
                    getContext(),
                    ApplicationManager.getInstance().getAppId(),
                    getStationId(),
                    ProfileManager.getInstance().getUid(),
                    LocalizationManager.getInstance().getLanguage()
            );

            Method method = clazz.getMethod("getView");
            return (View) method.invoke(previewCard);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred when generating payment preview:", e);
        }

        return null;
    }

    @Override
    public String getTYPENAME() {
        return PaymentPreview.TYPENAME;
    }
}
