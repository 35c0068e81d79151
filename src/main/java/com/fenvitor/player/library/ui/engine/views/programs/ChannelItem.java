/*
 * Wraps a channel as an expandable list item that takes its description from the channel and never
 * disables collapsing; the caller decides whether it can expand.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

class ChannelItem extends ExpandableItem {
    private Channel channel;

    ChannelItem(Channel channel, boolean canExpand) {
        super(canExpand);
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

    @Override
    public boolean isCollapsedDisabled() {
        return false;
    }
}
