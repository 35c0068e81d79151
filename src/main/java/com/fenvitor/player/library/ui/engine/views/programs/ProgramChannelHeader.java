package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * Header row of a program channel page: the channel with its expandable description.
 */
public class ProgramChannelHeader extends ExpandableItem {

    private final Channel channel;

    public ProgramChannelHeader(Channel channel, boolean expanded) {
        super(expanded);
        this.channel = channel;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        return channel.getDescription();
    }
}
