/*
 * Marks settings rows as news-source items, so bus subscribers can filter events by this class.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

public class NewsSettingsItem extends SettingsItem {

    public NewsSettingsItem(Type type, String text) {
        super(type, text);
    }

}
