/*
 * Defines the string-valued options the programs views read from UI attributes: Type for stream
 * kind and ContentType for media kind and tab layout. Each constant's name is its value
 * upper-cased, which ProgramPagerAdapter relies on when parsing with valueOf.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

public class ProgramsEnums {

    /**
     * The stream types the view can show.
     */
    public enum Type {
        ALL("all"),
        LIVE("live"),
        RECORDING("recording");

        String value;

        Type(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ContentType {
        ALL("all"),
        AUDIO("audio"),
        VIDEO("video"),
        TAB_CHANNEL("tab_channel"),
        TAB_CHANNEL_ALL ("tab_channel_all"),
        TAB_CHANNEL_AUDIO("tab_channel_audio"),
        TAB_CHANNEL_VIDEO("tab_channel_video");

        String value;

        ContentType(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }
}
