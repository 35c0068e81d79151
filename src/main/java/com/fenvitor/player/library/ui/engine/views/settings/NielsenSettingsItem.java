/*
 * Text settings row labelled from the an_about_nielsen string; ApplicationSettingsView recognises
 * it by type and opens NielsenOptOutView.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

public class NielsenSettingsItem extends ApplicationSettingsItem {

    public NielsenSettingsItem() {
        super(Type.TEXT, StringsManager.getInstance().getString(R.string.an_about_nielsen));

    }
}
