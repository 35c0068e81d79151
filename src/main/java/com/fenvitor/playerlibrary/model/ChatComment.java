/*
 * Carries one chat comment: a numeric id, its text, a java.util.Date and the ChatUser who wrote
 * it, mapped to JSON through the getters. Equality and hashing cover all four fields in declared
 * order. Comparing the user field hands off to ChatUser.equals, so two comments match only when
 * their authors also match field for field. toString nests the user's own multi-line text,
 * indented one level.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class ChatComment implements Serializable {
    private Long id = null;
    private String comment = null;
    /**
     * Compared through Date.equals, which matches on the millisecond value, so two comments that
     * differ by one millisecond are unequal.
     */
    private Date date = null;
    private ChatUser user = null;

    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public Long getId() {
        return id;
    }

    /**
     * Boxed Long, so an id can stay null until it is assigned; equals then matches it only against
     * another null id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("comment")
    @ApiModelProperty(value = "")
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @JsonProperty("date")
    @ApiModelProperty(value = "")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @JsonProperty("user")
    @ApiModelProperty(value = "")
    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatComment chatComment = (ChatComment) o;
        return equals(this.id, chatComment.id) &&
                equals(this.comment, chatComment.comment) &&
                equals(this.date, chatComment.date) &&
                equals(this.user, chatComment.user);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.id, this.comment, this.date, this.user};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatComment {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    comment: ").append(toIndentedString(this.comment)).append("\n");
        sb.append("    date: ").append(toIndentedString(this.date)).append("\n");
        // ChatUser.toString produces several lines, and toIndentedString shifts each line after
        // the first by four spaces so the nested block lines up under "user:".
        sb.append("    user: ").append(toIndentedString(this.user)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of failing on the toString call below.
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
