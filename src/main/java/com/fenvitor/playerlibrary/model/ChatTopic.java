/*
 * Pairs a topic id with its name as a Jackson-mapped, serializable value. equals and hashCode both
 * use id and name, so two topics with the same id but different names are not equal.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class ChatTopic implements Serializable {
    private String id = null;
    private String name = null;

    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    @ApiModelProperty(value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatTopic chatTopic = (ChatTopic) o;
        // With two arguments, equals resolves to the static helper, so null ids on both sides
        // match instead of throwing.
        return equals(this.id, chatTopic.id) &&
                equals(this.name, chatTopic.name);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked case: with both fields null the loop gives 31 * (31 * 1 + 0) + 0 = 961. Every
        // field that equals compares must appear here so that equal topics hash alike.
        Object[] fields = new Object[]{this.id, this.name};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatTopic {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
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
        // Any line break in a value, such as in a name, is followed by four spaces so continuation
        // lines stay indented inside the block.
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
