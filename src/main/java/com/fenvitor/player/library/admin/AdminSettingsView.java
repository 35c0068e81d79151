/*
 * Settings row component known by the "settings_admin" type name. Its view is a layout with a
 * label and a clickable area that starts AdminActivity from the component's context.
 */
package com.fenvitor.player.library.admin;

import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Settings entry that opens the admin screen
 */
public class AdminSettingsView extends UIComponent {
    public static final String TYPENAME = "settings_admin";

    private View openAdmin;

    private TextView openAdminText;

    public AdminSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragMgr,
                             UIObject uiObject, UIObject parentUiObject) {
        super(activity, parent, fragMgr, uiObject, parentUiObject);
    }

    @Override
    protected View generateView() {
        //inflates the layout to have normal styling in XML - use the UIComponent getLayoutInflater() method to access a LayoutInflater
        View current = getLayoutInflater().inflate(R.layout.an_settings_admin, null);

        openAdmin = current.findViewById(R.id.open_admin);
        openAdminText = (TextView) current.findViewById(R.id.open_admin_text);
        // The label text is set from a string resource, replacing whatever text the layout
        // defines.
        openAdminText.setText(getContext().getString(R.string.an_open_admin));

        openAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click launches a new AdminActivity, which runs its own overlay check and
                // React setup.
                Intent intent = new Intent(getContext(), AdminActivity.class);
                getContext().startActivity(intent);
            }
        });

        return current;
    }

    @Override
    public String getTYPENAME() {
        // Returns the class's TYPENAME constant, the key by which this component type is
        // identified.
        return TYPENAME;
    }
}
