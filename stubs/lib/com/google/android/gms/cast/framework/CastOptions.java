/* Stand-in for the Cast framework's CastOptions (plain Cast stand-in, see CastContext): the receiver application id. */
package com.google.android.gms.cast.framework;

public class CastOptions {
    private String receiverApplicationId;

    private CastOptions() {
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
