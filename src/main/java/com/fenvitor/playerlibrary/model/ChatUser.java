/*
 * Describes a chat participant by four strings, name, avatar, code and token, which Jackson reads
 * and writes through the getters. All four fields take part in equals and hashCode, so two users
 * with the same name but a different token are distinct values. That also makes ChatComment
 * equality depend on the token. toString lists every field, token included, one per line.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class ChatUser implements Serializable {
    private String name = null;
    private String avatar = null;
    private String code = null;
    /**
     * A plain string held and returned as set, with no formatting or validation on the way in or
     * out.
     */
    private String token = null;

    @JsonProperty("name")
    @ApiModelProperty(value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("avatar")
    @ApiModelProperty(value = "")
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JsonProperty("code")
    @ApiModelProperty(value = "")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("token")
    @ApiModelProperty(value = "")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatUser chatUser = (ChatUser) o;
        // Fields are compared in declared order, and && stops at the first mismatch, so later
        // fields are not examined once name differs.
        return equals(this.name, chatUser.name) &&
                equals(this.avatar, chatUser.avatar) &&
                equals(this.code, chatUser.code) &&
                equals(this.token, chatUser.token);
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object[] fields = new Object[]{this.name, this.avatar, this.code, this.token};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // Each step multiplies the running value by 31 before adding the next field's hash.
            // Int overflow wraps around, which is allowed for hash codes.
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChatUser {\n");

        sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
        sb.append("    avatar: ").append(toIndentedString(this.avatar)).append("\n");
        sb.append("    code: ").append(toIndentedString(this.code)).append("\n");
        sb.append("    token: ").append(toIndentedString(this.token)).append("\n");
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

    /**
     * Exactly one null argument yields false before o1.equals is reached, so no method is ever
     * called on null.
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
