/*
 * Process-wide event bus, held as one eagerly created instance, carrying ChannelEvents that pair a
 * type name with a Channel; ProgramsList opens the channel's view for events named
 * "program_channel".
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Event bus for channel events of the programs list.
 */
public class ProgramsListBus extends EventBus<ProgramsListBus.ChannelEvent> {

    private final static ProgramsListBus instance = new ProgramsListBus();

    public static ProgramsListBus getInstance() {
        return instance;
    }

    public static class ChannelEvent {

        public String typename;
        public Channel channel;

        public ChannelEvent(String type, Channel channel) {
            this.typename = type;
            this.channel = channel;
        }
    }
}
