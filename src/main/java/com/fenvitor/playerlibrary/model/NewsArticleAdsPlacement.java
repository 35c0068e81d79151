/*
 * Holds two string lists, ad units and ad positions, for Jackson binding and Swagger docs.
 * Equality and hashing follow the list contents, so two placements with the same entries in the
 * same order are equal.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsArticleAdsPlacement implements Serializable {
    /**
     * Both lists start empty, so a new instance writes [] for each until a setter replaces it. A
     * null list set later is handled as null by equals, hashCode and toString.
     */
    private List<String> adUnits = new ArrayList<String>();
    private List<String> adPositions = new ArrayList<String>();

    @JsonProperty("adUnits")
    @ApiModelProperty(value = "")
    public List<String> getAdUnits() {
        return adUnits;
    }

    public void setAdUnits(List<String> adUnits) {
        this.adUnits = adUnits;
    }

    @JsonProperty("adPositions")
    @ApiModelProperty(value = "")
    public List<String> getAdPositions() {
        return adPositions;
    }

    public void setAdPositions(List<String> adPositions) {
        this.adPositions = adPositions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsArticleAdsPlacement newsArticleAdsPlacement = (NewsArticleAdsPlacement) o;
        // List.equals compares element by element and in order, so ["a", "b"] and ["b", "a"] are
        // not equal.
        return equals(this.adUnits, newsArticleAdsPlacement.adUnits) &&
                equals(this.adPositions, newsArticleAdsPlacement.adPositions);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each list's hash comes from its elements. Adding to a list after this object is stored
        // in a HashSet or HashMap key changes the hash it would be found under.
        Object[] fields = new Object[]{this.adUnits, this.adPositions};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsArticleAdsPlacement {\n");

        // Lists print in the "[x, y]" form. A null list prints as "null".
        sb.append("    adUnits: ").append(toIndentedString(this.adUnits)).append("\n");
        sb.append("    adPositions: ").append(toIndentedString(this.adPositions)).append("\n");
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
