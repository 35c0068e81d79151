/*
 * Mutable pair of a news article and the category it was listed under. SmartNewsList uses it to
 * open SmartNewsView with both values.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

public class SmartNewsEntry {
    NewsArticle article;
    NewsCategory category;

    public SmartNewsEntry(NewsArticle article, NewsCategory category) {
        this.article = article;
        this.category = category;
    }

    public NewsArticle getArticle() {
        return article;
    }

    public void setArticle(NewsArticle article) {
        this.article = article;
    }

    public NewsCategory getCategory() {
        return category;
    }

    public void setCategory(NewsCategory category) {
        this.category = category;
    }
}
