/*
 * Holds the data for one settings card in SettingsAdapter: an optional module name shown as the
 * card title, and a UIObject whose "typename" attribute selects the component built into the card.
 * The one-argument constructor leaves the module name null.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.ui.engine.UIObject;

public class Config {
    private UIObject uiObject;
    private String moduleName;

    public Config(UIObject uiObject) {
        this.uiObject = uiObject;
    }

    public Config(String moduleName, UIObject uiObject) {
        this.moduleName = moduleName;
        this.uiObject = uiObject;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public UIObject getUiObject() {
        return uiObject;
    }

    public void setUiObject(UIObject uiObject) {
        this.uiObject = uiObject;
    }
}
