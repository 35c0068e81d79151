/*
 * Serializable JSON model holding one topic identifier, which Jackson reads and writes through the
 * annotated getter and the setter. equals, hashCode and toString all cover that one field, so two
 * instances with the same identifier, or with both identifiers null, are equal and hash alike.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class NewsSource implements Serializable {
    private String notificationTopicId = null;

    @JsonProperty("notificationTopicId")
    @ApiModelProperty(value = "")
    public String getNotificationTopicId() {
        return notificationTopicId;
    }

    public void setNotificationTopicId(String notificationTopicId) {
        this.notificationTopicId = notificationTopicId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsSource newsSource = (NewsSource) o;
        // Uses the static null-safe helper below, so two null identifiers count as equal instead
        // of throwing.
        return equals(this.notificationTopicId, newsSource.notificationTopicId);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.notificationTopicId};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Starting from 1, each field multiplies the running result by 31 and adds its own
            // hash, or 0 for null; a null identifier gives 31 * 1 + 0 = 31.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsSource {\n");

        sb.append("    notificationTopicId: ").append(toIndentedString(this.notificationTopicId)).append("\n");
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
        // For example, "x\ny" becomes "x\n    y", so continuation lines line up under the field
        // label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Returns true for the same reference or for two nulls, false when exactly one side is null,
     * and otherwise lets the first argument's equals decide.
     */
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
