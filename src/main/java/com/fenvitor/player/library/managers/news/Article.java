/*
 * Abstract base of news items of every source. It holds the shared id, date, source and website,
 * while subclasses supply the title, text and image. compareTo sorts newest first, puts undated
 * items last, and breaks ties by id with null ids last.
 */
package com.fenvitor.player.library.managers.news;

import java.io.Serializable;
import java.util.Date;

/**
 * A news item of any source (RSS, Facebook, Twitter). Articles sort newest first; equal dates sort by id.
 */
public abstract class Article implements Serializable, Comparable<Article> {

    private String id;
    private Date date;
    private Source source;
    private String website;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public abstract String getArticleTitle();

    public abstract String getArticleText();

    public abstract String getArticleImage();

    @Override
    public int compareTo(Article other) {
        // newest first; articles without a date go last
        if (date == null || other.date == null) {
            // When both dates are null, the order is decided by id below.
            if (date != other.date) {
                return date == null ? 1 : -1;
            }
        } else {
            // The arguments are swapped to get descending order: if the other article is older,
            // the result is negative, so this one comes first.
            int byDate = other.date.compareTo(date);
            if (byDate != 0) {
                return byDate;
            }
        }
        if (id == null || other.id == null) {
            // Example: two null ids compare as 0, and a null id against "a" returns 1, putting the
            // null one last.
            return id == other.id ? 0 : (id == null ? 1 : -1);
        }
        return id.compareTo(other.id);
    }
}
