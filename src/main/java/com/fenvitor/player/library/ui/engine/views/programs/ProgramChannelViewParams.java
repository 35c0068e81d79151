/*
 * Holds the colours, image position and other settings that ProgramChannelView hands to its item
 * adapter. The constructor is private, so instances come only from Builder.build. The builder
 * collects values through chained setters, and build copies every field into a fresh instance, so
 * later builder calls do not change a built result. Settings never given to the builder keep Java
 * defaults: 0 for the int fields and null for the strings and the image position.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import java.util.Locale;

/**
 * A wrapper for the params for ProgramChannelView.
 *
 */
public class ProgramChannelViewParams {
    /**
     * Only these two names exist, so setImagePosition accepts TOP or LEFT and nothing else, in any
     * letter case.
     */
    enum Position {
        TOP, LEFT
    }

    private int channelHeaderColor;
    private int channelHeaderTextColor;
    private int channelContentTextColor;
    private int channelCardBackground;
    private int channelCardTextColor;
    private int channelButtonTextColor;
    private int progressColor;
    private int accentBackgroundColor;
    private int ctaBackgroundColor;
    private Position imagePosition;
    private String channelTarget;
    private String adViewId;
    private int mainTabPosition;

    /**
     * Most getters are package-private, so only classes in this package can read them.
     */
    int getChannelHeaderColor() {
        return channelHeaderColor;
    }

    int getChannelHeaderTextColor() {
        return channelHeaderTextColor;
    }

    public int getChannelContentTextColor() {
        return channelContentTextColor;
    }

    int getChannelCardBackground() {
        return channelCardBackground;
    }

    int getChannelCardTextColor() {
        return channelCardTextColor;
    }

    int getChannelButtonTextColor() {
        return channelButtonTextColor;
    }

    int getProgressColor() {
        return progressColor;
    }

    int getAccentBackgroundColor() {
        return accentBackgroundColor;
    }

    int getCtaBackgroundColor() {
        return ctaBackgroundColor;
    }

    public Position getImagePosition() {
        return imagePosition;
    }

    /**
     * False for LEFT and also when no position was set, since the field is then null.
     */
    boolean isImagePositionTop() {
        return imagePosition == Position.TOP;
    }


    /**
     * @return the channel target
     */
    String getChannelTarget() {
        return channelTarget;
    }

    /**
     * @return the ad view id
     */
    String getAdViewId() {
        return adViewId;
    }

    public int getMainTabPosition() {
        return mainTabPosition;
    }

    /**
     * Mirrors every field of the outer class. Each setter returns the builder so calls can be
     * chained, as ProgramChannelView's constructor does.
     */
    public static class Builder {
        private int channelHeaderColor;
        private int channelHeaderTextColor;
        private int channelContentTextColor;
        private int channelCardBackground;
        private int channelCardTextColor;
        private int channelButtonTextColor;
        private int progressColor;
        private int accentBackgroundColor;
        private int ctaBackgroundColor;
        private Position imagePosition;
        private String channelTarget;
        private String adViewId;
        private int mainTabPosition;

        Builder setChannelHeaderColor(int channelHeaderColor) {
            this.channelHeaderColor = channelHeaderColor;
            return this;
        }

        Builder setChannelHeaderTextColor(int channelHeaderTextColor) {
            this.channelHeaderTextColor = channelHeaderTextColor;
            return this;
        }

        Builder setChannelContentTextColor(int channelContentTextColor) {
            this.channelContentTextColor = channelContentTextColor;
            return this;
        }

        Builder setChannelCardBackground(int channelCardBackground) {
            this.channelCardBackground = channelCardBackground;
            return this;
        }

        Builder setChannelCardTextColor(int channelCardTextColor) {
            this.channelCardTextColor = channelCardTextColor;
            return this;
        }

        Builder setChannelButtonTextColor(int channelButtonTextColor) {
            this.channelButtonTextColor = channelButtonTextColor;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        Builder setAccentBackgroundColor(int accentBackgroundColor) {
            this.accentBackgroundColor = accentBackgroundColor;
            return this;
        }

        Builder setCtaBackgroundColor(int ctaBackgroundColor) {
            this.ctaBackgroundColor = ctaBackgroundColor;
            return this;
        }

        Builder setImagePosition(String imagePosition) {
            // Locale.ROOT keeps the case mapping independent of the device language, so "left"
            // maps to LEFT everywhere. A null string throws NullPointerException and any other
            // name throws IllegalArgumentException, both at this call rather than in build.
            this.imagePosition = Position.valueOf(imagePosition.toUpperCase(Locale.ROOT));
            return this;
        }

        Builder setChannelTarget(String channelTarget) {
            this.channelTarget = channelTarget;
            return this;
        }

        Builder setAdViewId(String adViewId) {
            this.adViewId = adViewId;
            return this;
        }

        Builder setMainTabPosition(int mainTabPosition) {
            this.mainTabPosition = mainTabPosition;
            return this;
        }

        /**
         * Makes a new instance on each call and copies all thirteen fields, so several builds from
         * one builder give independent objects with equal values.
         */
        public ProgramChannelViewParams build() {
            ProgramChannelViewParams viewParams = new ProgramChannelViewParams();
            viewParams.channelHeaderColor = channelHeaderColor;
            viewParams.channelHeaderTextColor = channelHeaderTextColor;
            viewParams.channelContentTextColor = channelContentTextColor;
            viewParams.channelCardBackground = channelCardBackground;
            viewParams.channelCardTextColor = channelCardTextColor;
            viewParams.channelButtonTextColor = channelButtonTextColor;
            viewParams.progressColor = progressColor;
            viewParams.accentBackgroundColor = accentBackgroundColor;
            viewParams.ctaBackgroundColor = ctaBackgroundColor;
            viewParams.imagePosition = imagePosition;
            viewParams.channelTarget = channelTarget;
            viewParams.adViewId = adViewId;
            viewParams.mainTabPosition = mainTabPosition;

            return viewParams;
        }
    }

    /**
     * Private, so the builder is the only way to obtain an instance.
     */
    private ProgramChannelViewParams() {

    }
}
