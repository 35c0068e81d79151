/* Stand-in for the Facebook SDK's AppInviteContent, plain (see ..widget.AppInviteDialog). */
package com.facebook.share.model;

public final class AppInviteContent {
    private AppInviteContent() {
    }

    public static final class Builder {
        /**
         * Setters ignore their values, so the built content carries nothing.
         */
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
