/*
 * News item with text fields, a publication date and a list of categories. Jackson reads and
 * writes it by property name. Its natural order puts the newest date first, then breaks ties by
 * link. equals and hashCode instead compare all nine fields. So compareTo returns 0 for two
 * articles with the same date and link even if their titles differ, and a sorted set using this
 * order keeps only one of them.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsArticle implements Serializable, Comparable<NewsArticle> {
    private String id = null;
    private String title = null;
    private String description = null;
    private String image = null;
    private String htmlContent = null;
    private String link = null;
    private String sourceType = null;
    private Date date = null;
    /**
     * Starts as an empty list, so a new article writes [] rather than null. The setter may still
     * replace it with any list, including null.
     */
    private List<NewsCategory> categories = new ArrayList<NewsCategory>();

    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("title")
    @ApiModelProperty(value = "")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("description")
    @ApiModelProperty(value = "")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("image")
    @ApiModelProperty(value = "")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("htmlContent")
    @ApiModelProperty(value = "")
    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    @JsonProperty("link")
    @ApiModelProperty(value = "")
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @JsonProperty("sourceType")
    @ApiModelProperty(value = "")
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @JsonProperty("date")
    @ApiModelProperty(value = "")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @JsonProperty("categories")
    @ApiModelProperty(value = "")
    public List<NewsCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<NewsCategory> categories) {
        this.categories = categories;
    }

    /**
     * Newest first; articles of the same time by link.
     */
    @Override
    public int compareTo(NewsArticle other) {
        // Both dates are present and differ: the arguments are swapped so the later date comes
        // first. If this article is later than other, other.date.compareTo(date) is negative and
        // this one sorts ahead. other must be non-null, because other.date is read here.
        if (date != null && other.date != null && !date.equals(other.date)) {
            return other.date.compareTo(date);
        }
        // Exactly one date is missing: the article without a date returns 1, so undated articles
        // sort after all dated ones.
        if ((date == null) != (other.date == null)) {
            return date == null ? 1 : -1;
        }
        // Reached when the dates are equal or both missing. String.valueOf turns a null link into
        // the text "null", so links "a", null and "z" sort as "a", null, "z".
        return String.valueOf(link).compareTo(String.valueOf(other.link));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsArticle newsArticle = (NewsArticle) o;
        return equals(this.id, newsArticle.id) &&
                equals(this.title, newsArticle.title) &&
                equals(this.description, newsArticle.description) &&
                equals(this.image, newsArticle.image) &&
                equals(this.htmlContent, newsArticle.htmlContent) &&
                equals(this.link, newsArticle.link) &&
                equals(this.sourceType, newsArticle.sourceType) &&
                equals(this.date, newsArticle.date) &&
                equals(this.categories, newsArticle.categories);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the nine fields in declaration order as 31 * result + hash, with null as 0. The
        // categories list hashes from its elements, so changing its contents after the article
        // goes into a hash-based collection changes its hash.
        Object[] fields = new Object[]{this.id, this.title, this.description, this.image, this.htmlContent, this.link, this.sourceType, this.date, this.categories};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsArticle {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    title: ").append(toIndentedString(this.title)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
        sb.append("    htmlContent: ").append(toIndentedString(this.htmlContent)).append("\n");
        sb.append("    link: ").append(toIndentedString(this.link)).append("\n");
        sb.append("    sourceType: ").append(toIndentedString(this.sourceType)).append("\n");
        // The date is printed through Date.toString, and a null date prints as "null".
        sb.append("    date: ").append(toIndentedString(this.date)).append("\n");
        sb.append("    categories: ").append(toIndentedString(this.categories)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        else if (o1 == null || o2 == null) {
            return false;
        }
        else {
            return o1.equals(o2);
        }
    }
}
