/*
 * Single shared event bus carrying Article objects; NewsView opens the website of each article it
 * receives.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

public class NewsViewBus extends EventBus<Article> {

    private final static NewsViewBus instance = new NewsViewBus();

    public final static NewsViewBus getInstance() {
        return instance;
    }
}
