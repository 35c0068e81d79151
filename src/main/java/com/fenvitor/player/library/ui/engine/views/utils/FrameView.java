/*
 * Builds its child components once, from the container's "content" list, and keeps them for both
 * getChildren and generateView. generateView adds each child's view to one FrameLayout in list
 * order, so later children draw on top of earlier ones. buildContent is a package-level static
 * helper that takes any container as the parent of the components it builds.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Container (type frame) that stacks its content components on top of each other.
 */
public class FrameView extends UIComponent {

    public static final String TYPENAME = "frame";

    private final List<UIComponent> components;

    public FrameView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
        // Built once, after the superclass constructor; getChildren returns this same list, and
        // generateView reads it without rebuilding the children.
        components = buildContent(this);
    }

    /**
     * Builds the components listed in the "content" attribute of a container, skipping those the factory does not build.
     */
    @SuppressWarnings("unchecked")
    static List<UIComponent> buildContent(UIComponent container) {
        List<UIComponent> components = new ArrayList<>();
        UIAttribute content = container.getUIAttribute("content");
        // A missing "content" attribute, or one whose value is not a List, gives an empty list, so
        // the frame is empty.
        if (content == null || !(content.getValue() instanceof List)) {
            return components;
        }
        for (Object item : (List<Object>) content.getValue()) {
            // Entries that are not UIObjects are skipped with no error.
            if (!(item instanceof UIObject)) {
                continue;
            }
            UIObject uiObject = (UIObject) item;
            if (uiObject.getAttribute("typename") != null) {
                // The container is passed as the parent, with its context and fragment manager;
                // entries without a "typename" are skipped, and a null from the factory (a type it
                // does not build) is dropped.
                UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(),
                        uiObject.getParams(), uiObject.getPrivateParams(), container.getContext(), container, container.getFragmentManager());
                if (component != null) {
                    components.add(component);
                }
            }
        }
        return components;
    }

    @Override
    protected View generateView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        // FrameLayout draws children in the order they are added: content [background, label] puts
        // label over background.
        for (UIComponent component : components) {
            View child = component.getView();
            // A child whose getView returns null is left out, and the other children keep their
            // order.
            if (child != null) {
                frameLayout.addView(child);
            }
        }
        return frameLayout;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
