/*
 * Holds one RSS item as a news `Article`, exposing title, plain-text description and image through
 * the `Article` getters. `setDescription` keeps the raw HTML and also derives a tag-free text
 * version with Jsoup, and `setImage` turns an empty URL into null.
 */
package com.fenvitor.player.library.managers.rss;

import com.fenvitor.player.library.managers.news.Article;

import org.jsoup.Jsoup;

public class RssArticle extends Article {
    private String title;
    private String description;
    private String descriptionText;
    private String image;
    private String youtube;
    private String htmlContent;

    @Override
    public String getArticleTitle() {
        return title;
    }

    @Override
    public String getArticleText() {
        // Returns the Jsoup-stripped text, not the HTML held in `description`.
        return descriptionText;
    }

    @Override
    public String getArticleImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        // `descriptionText` is only recomputed for non-null input, so passing null leaves the
        // previously derived text in place.
        if (this.description != null) {
            // Jsoup's `text()` drops the markup, so a description of "<p>Hi <b>all</b></p>" yields
            // "Hi all".
            this.descriptionText = Jsoup.parse(description).text();
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // An empty string is normalised to null, so `getArticleImage` gives null both for a
        // missing and for a blank image URL.
        if (image != null && image.isEmpty()) {
            image = null;
        }
        this.image = image;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
