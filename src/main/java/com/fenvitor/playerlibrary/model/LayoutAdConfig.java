/*
 * Ad configuration that extends AdvertisingConfig with a placement and a size, each an enum. In
 * JSON each enum is written and read as its string value rather than its constant name. equals,
 * hashCode and toString each combine this class's two fields with the superclass result, so
 * inherited state also decides equality and output. The subtype annotation ties the name
 * "BannerAdConfig" to BannerAdConfig for polymorphic Jackson handling.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Registers BannerAdConfig under the type name "BannerAdConfig", so Jackson can pick that class
 * when the name appears as a type id.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "BannerAdConfig", value = BannerAdConfig.class),
})
public class LayoutAdConfig extends AdvertisingConfig implements Serializable {
    public enum PlacementEnum {
        PLAYER("player"),
        PROGRAM_LIST("programList");

        private String value;

        PlacementEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Used by Jackson to read JSON text. It does a linear, exact, case-sensitive match on the
         * value string. Unmatched text, including null or "PLAYER", returns null instead of
         * throwing, so an unknown placement simply becomes a null field.
         */
        @JsonCreator
        public static PlacementEnum fromValue(String text) {
            for (PlacementEnum b : PlacementEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    public enum SizeEnum {
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large");

        private String value;

        SizeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Same lookup as PlacementEnum.fromValue: "large" gives LARGE, and any other text,
         * including null or "Large", gives null.
         */
        @JsonCreator
        public static SizeEnum fromValue(String text) {
            for (SizeEnum b : SizeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private PlacementEnum placement = null;
    private SizeEnum size = null;

    @JsonProperty("placement")
    @ApiModelProperty(value = "")
    public PlacementEnum getPlacement() {
        return placement;
    }

    public void setPlacement(PlacementEnum placement) {
        this.placement = placement;
    }

    @JsonProperty("size")
    @ApiModelProperty(value = "")
    public SizeEnum getSize() {
        return size;
    }

    public void setSize(SizeEnum size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LayoutAdConfig layoutAdConfig = (LayoutAdConfig) o;
        // The getClass check has already required the same runtime class. super.equals(o) then
        // makes the inherited AdvertisingConfig state count as well.
        return equals(this.placement, layoutAdConfig.placement) &&
                equals(this.size, layoutAdConfig.size) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // super.hashCode() is boxed to an Integer, whose own hash is the same number. The result
        // is therefore 31 * (31 * (31 + hash(placement)) + hash(size)) + superHash.
        Object[] fields = new Object[]{this.placement, this.size, super.hashCode()};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class LayoutAdConfig {\n");

        // Nests the parent's printed form. Each line after its first is indented four more spaces
        // so it sits inside this block.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    placement: ").append(toIndentedString(this.placement)).append("\n");
        sb.append("    size: ").append(toIndentedString(this.size)).append("\n");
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
