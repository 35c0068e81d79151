/*
 * Reads an "actions" list from this component's UI attributes when it is constructed and keeps one
 * Action for each entry that has a "name". generateView returns null, so this component draws
 * nothing itself, and callers read the parsed list through getActions.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

public class ActionView extends UIComponent {
    public static final String TYPENAME = "action";
    private List<Action> actions;

    public ActionView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject parentUIObject, UIObject thisUIObject) {
        super(context, parent, fragmentManager, parentUIObject, thisUIObject);

        actions = new ArrayList<>();

        // If the attribute is missing, actions stays an empty list rather than null. Entries
        // without a name are dropped.
        List<UIObject> actionsList = getUIAttributeUIObjectListValue("actions", null);
        if (actionsList != null) {
            for (UIObject actionObject : actionsList) {
                Action action = new Action();
                action.name = actionObject.getAttributeStringValue("name", null);
                if (action.name != null) {
                    actions.add(action);
                }
            }
        }
    }

    public List<Action> getActions() {
        return actions;
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {
        return null;
    }

    /**
     * Inner, non-static class, so each Action is created through and tied to an ActionView
     * instance.
     */
    public class Action {
        public String name;
    }
}
