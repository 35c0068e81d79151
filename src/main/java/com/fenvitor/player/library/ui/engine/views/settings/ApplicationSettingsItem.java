/*
 * Settings row type that ApplicationSettingsView listens for on the settings click and long-click
 * buses.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

public class ApplicationSettingsItem extends SettingsItem {

    public ApplicationSettingsItem(Type type, String label) {
        super(type, label);
    }
}
