/*
 * Process-wide event bus for ArticleEvent messages, each pairing an action type (open, next or
 * previous article) with an optional article; one instance is built when the class loads and
 * getInstance always returns it.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

public class NewsBrowserBus extends EventBus<NewsBrowserBus.ArticleEvent> {
    private static final NewsBrowserBus instance = new NewsBrowserBus();

    public static final NewsBrowserBus getInstance() {
        return instance;
    }

    public static class ArticleEvent {

        public enum Type {
            OPEN_ARTICLE, NEXT_ARTICLE, PREV_ARTICLE
        }

        public Article article;
        public Type type;

        /**
         * Leaves article null.
         */
        public ArticleEvent(Type type) {
            this.type = type;
        }

        public ArticleEvent(Type type, Article article) {
            this.type = type;
            this.article = article;
        }
    }
}
