/* Stand-in for the Cast SDK's MediaLoadOptions (plain Cast stand-in, see framework/CastContext). */
package com.google.android.gms.cast;

/**
 * Only autoplay and play position are kept; the SDK also sets playback rate.
 */
public final class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition;

    private MediaLoadOptions() {
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
