/* Stand-in for AerServ's AerServVirtualCurrency, plain (see AerServSdk): a placeholder reward. */
package com.aerserv.sdk;

import java.math.BigDecimal;

public class AerServVirtualCurrency {
    public String getName() {
        return "reward";
    }

    public BigDecimal getAmount() {
        return BigDecimal.ONE;
    }

    public String getBuyerName() {
        return "";
    }

    public BigDecimal getBuyerPrice() {
        return BigDecimal.ZERO;
    }
}
