/*
 * News post with text fields, a publish date, a nested author (NewsPostUser) and a list of
 * NewsPostCategory items, for Jackson binding and Swagger docs. equals and hashCode reach into the
 * nested author and categories through their own equals and hashCode. Two posts are therefore
 * equal only when the author names and every category field match too. toString nests their
 * printed forms with extra indentation.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsPost implements Serializable {
    private String id = null;
    private String title = null;
    private String description = null;
    private String image = null;
    private Date publishDate = null;
    private NewsPostUser author = null;
    /**
     * Starts as an empty list, so a new post writes [] for categories. The setter can replace it,
     * including with null.
     */
    private List<NewsPostCategory> categories = new ArrayList<NewsPostCategory>();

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

    @JsonProperty("publishDate")
    @ApiModelProperty(value = "")
    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    @JsonProperty("author")
    @ApiModelProperty(value = "")
    public NewsPostUser getAuthor() {
        return author;
    }

    public void setAuthor(NewsPostUser author) {
        this.author = author;
    }

    @JsonProperty("categories")
    @ApiModelProperty(value = "")
    public List<NewsPostCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<NewsPostCategory> categories) {
        this.categories = categories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsPost newsPost = (NewsPost) o;
        // author is compared by NewsPostUser.equals, which checks name. categories is compared
        // element by element, in order, with NewsPostCategory.equals, so the comparison goes all
        // the way through the nested objects.
        return equals(this.id, newsPost.id) &&
                equals(this.title, newsPost.title) &&
                equals(this.description, newsPost.description) &&
                equals(this.image, newsPost.image) &&
                equals(this.publishDate, newsPost.publishDate) &&
                equals(this.author, newsPost.author) &&
                equals(this.categories, newsPost.categories);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Nested author and category hashes are folded in, so changing the author's name or any
        // category field changes this post's hash.
        Object[] fields = new Object[]{this.id, this.title, this.description, this.image, this.publishDate, this.author, this.categories};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsPost {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    title: ").append(toIndentedString(this.title)).append("\n");
        sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
        sb.append("    image: ").append(toIndentedString(this.image)).append("\n");
        sb.append("    publishDate: ").append(toIndentedString(this.publishDate)).append("\n");
        // The author's multi-line text is re-indented. For name X it prints as "class NewsPostUser
        // {\n        name: X\n    }", nested one level deeper.
        sb.append("    author: ").append(toIndentedString(this.author)).append("\n");
        // The list's text joins each category's toString. Newlines inside those entries get the
        // same four-space indentation.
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
