/*
 * Process-wide Article bus: list rows post the tapped article here, and NewsList subscribes to
 * open it.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

public class NewsListBus extends EventBus<Article> {
    private static final NewsListBus instance = new NewsListBus();

    public static final NewsListBus getInstance() {
        return instance;
    }
}
