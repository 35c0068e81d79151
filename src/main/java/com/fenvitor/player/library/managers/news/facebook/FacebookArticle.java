/*
 * A Facebook page post filled through setters. The Article accessors map title to title, text to
 * message and image to image. getSmartLink derives a short display host from the link, and the
 * album photo list is kept as the article's own copy that is never null. The counters and event
 * fields are boxed, so null means the value was not set.
 */
package com.fenvitor.player.library.managers.news.facebook;

import android.net.Uri;

import com.fenvitor.player.library.managers.news.Article;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a Facebook page: link, photo(s) or event, with its counters.
 */
public class FacebookArticle extends Article {

    /**
     * The kind of post; it is stored only, with no behaviour tied to it here.
     */
    public enum ArticleType {
        STATUS, LINK, PHOTO, VIDEO, EVENT, OFFER, NOTE, ALBUM, TIMELINE_PHOTOS
    }

    private String title;
    private String message;
    private String description;
    private String image;
    private String link;
    private ArticleType type;
    /**
     * Boxed counts, so null can mean not set, unlike 0.
     */
    private Integer likes;
    private Integer shares;
    private Integer comments;
    /**
     * Starts empty, and setAlbumPhotos never leaves it null.
     */
    private ArrayList<String> albumPhotos = new ArrayList<>();
    /**
     * Event fields are meaningful for EVENT posts; they stay null otherwise.
     */
    private Date startDate;
    private Date endDate;
    private String location;
    private Integer interested;
    private Integer attending;

    @Override
    public String getArticleTitle() {
        return title;
    }

    @Override
    public String getArticleText() {
        return message;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The link as shown under a shared link: its host without "www.", upper-case (e.g. "EXAMPLE.COM").
     */
    public String getSmartLink() {
        if (link == null) {
            return null;
        }
        // Uri.parse gives no host for strings without a scheme, such as "example.com/page", so
        // those are returned unchanged.
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return link;
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host.toUpperCase();
    }

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getShares() {
        return shares;
    }

    public void setShares(Integer shares) {
        this.shares = shares;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this article.
     */
    public List<String> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setAlbumPhotos(List<String> albumPhotos) {
        // Copying keeps later changes to the caller's list out of the article; null becomes an
        // empty list.
        this.albumPhotos = albumPhotos != null ? new ArrayList<>(albumPhotos) : new ArrayList<String>();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getInterested() {
        return interested;
    }

    public void setInterested(Integer interested) {
        this.interested = interested;
    }

    public Integer getAttending() {
        return attending;
    }

    public void setAttending(Integer attending) {
        this.attending = attending;
    }
}
