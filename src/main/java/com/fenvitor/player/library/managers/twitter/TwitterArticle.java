/*
 * A tweet whose text serves as both the Article title and the Article text, with its optional
 * image as the article image; the id, date and source come from Article.
 */
package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.player.library.managers.news.Article;

/**
 * A tweet: its text and optional image.
 */
public class TwitterArticle extends Article {

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the same string as getArticleText.
     */
    @Override
    public String getArticleTitle() {
        return text;
    }

    @Override
    public String getArticleText() {
        return text;
    }

    @Override
    public String getArticleImage() {
        return image;
    }
}
