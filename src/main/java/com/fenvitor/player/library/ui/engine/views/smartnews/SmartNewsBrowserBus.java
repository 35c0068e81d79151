/*
 * Process-wide event bus for article navigation events in the smart news browser, reached through
 * one eagerly created instance.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.NewsArticle;

public class SmartNewsBrowserBus extends EventBus<SmartNewsBrowserBus.ArticleEvent> {
    private static final SmartNewsBrowserBus instance = new SmartNewsBrowserBus();

    public static final SmartNewsBrowserBus getInstance() {
        return instance;
    }

    /**
     * Simple mutable event with public fields.
     */
    public static class ArticleEvent {

        public enum Type {
            OPEN_ARTICLE,
            NEXT_ARTICLE,
            PREV_ARTICLE
        }

        public Type type;
        public NewsArticle article;

        /**
         * Leaves article null, which suits NEXT_ARTICLE and PREV_ARTICLE where no specific article
         * is named.
         */
        public ArticleEvent(Type type) {
            this.type = type;
        }

        public ArticleEvent(Type type, NewsArticle article) {
            this.type = type;
            this.article = article;
        }

    }
}
