/*
 * Holds a user's profile as seven nullable properties: identifiers, a purchase receipt and its
 * expiry, a referrer, a carrier and a phone number. Jackson reads and writes them through the
 * annotated getters under the same names. equals and hashCode compare every property through the
 * null-safe static helper, and toString prints each one on its own line. Plain setters change the
 * values without validating them.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class UserProfile implements Serializable {
    /**
     * Every field starts null and changes only through its setter or through deserialisation.
     */
    private String id = null;
    private String advertisingIdentifier = null;
    private String purchaseReceiptId = null;
    /**
     * The getter and setter pass this Date by reference, so a change a caller makes to it shows up
     * in equals, hashCode and toString.
     */
    private Date purchaseExpirationDate = null;
    private String referrer = null;
    private String phoneCarrier = null;
    private String phoneNumber = null;

    @JsonProperty("id")
    @ApiModelProperty(value = "")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("advertisingIdentifier")
    @ApiModelProperty(value = "")
    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    @JsonProperty("purchaseReceiptId")
    @ApiModelProperty(value = "")
    public String getPurchaseReceiptId() {
        return purchaseReceiptId;
    }

    public void setPurchaseReceiptId(String purchaseReceiptId) {
        this.purchaseReceiptId = purchaseReceiptId;
    }

    @JsonProperty("purchaseExpirationDate")
    @ApiModelProperty(value = "")
    public Date getPurchaseExpirationDate() {
        return purchaseExpirationDate;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    @JsonProperty("referrer")
    @ApiModelProperty(value = "")
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @JsonProperty("phoneCarrier")
    @ApiModelProperty(value = "")
    public String getPhoneCarrier() {
        return phoneCarrier;
    }

    public void setPhoneCarrier(String phoneCarrier) {
        this.phoneCarrier = phoneCarrier;
    }

    @JsonProperty("phoneNumber")
    @ApiModelProperty(value = "")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a UserProfile.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserProfile userProfile = (UserProfile) o;
        // All seven fields must match through the null-safe helper. For example, two profiles that
        // have only id set are equal when their id strings are equal.
        return equals(this.id, userProfile.id) &&
                equals(this.advertisingIdentifier, userProfile.advertisingIdentifier) &&
                equals(this.purchaseReceiptId, userProfile.purchaseReceiptId) &&
                equals(this.purchaseExpirationDate, userProfile.purchaseExpirationDate) &&
                equals(this.referrer, userProfile.referrer) &&
                equals(this.phoneCarrier, userProfile.phoneCarrier) &&
                equals(this.phoneNumber, userProfile.phoneNumber);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The array lists the same seven fields as equals, in declaration order, so equal profiles
        // always hash equally. With every field null the loop computes 31^7, which wraps in int
        // arithmetic to 1742810335.
        Object[] fields = new Object[]{this.id, this.advertisingIdentifier, this.purchaseReceiptId, this.purchaseExpirationDate, this.referrer, this.phoneCarrier, this.phoneNumber};
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            result = (31 * result) + (fields[i] == null ? 0 : fields[i].hashCode());
        }
        return result;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserProfile {\n");

        sb.append("    id: ").append(toIndentedString(this.id)).append("\n");
        sb.append("    advertisingIdentifier: ").append(toIndentedString(this.advertisingIdentifier)).append("\n");
        sb.append("    purchaseReceiptId: ").append(toIndentedString(this.purchaseReceiptId)).append("\n");
        // The Date is printed with its own toString, so this line depends on the JVM's default
        // time zone.
        sb.append("    purchaseExpirationDate: ").append(toIndentedString(this.purchaseExpirationDate)).append("\n");
        sb.append("    referrer: ").append(toIndentedString(this.referrer)).append("\n");
        sb.append("    phoneCarrier: ").append(toIndentedString(this.phoneCarrier)).append("\n");
        sb.append("    phoneNumber: ").append(toIndentedString(this.phoneNumber)).append("\n");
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
        // Line breaks inside the value are pushed four spaces further in, so "x\ny" becomes "x\n
        // y", and a null value prints as null.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * This helper is used by equals for each field. Identical references, including two nulls, are
     * equal; one null is unequal; otherwise the first object's equals decides.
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
