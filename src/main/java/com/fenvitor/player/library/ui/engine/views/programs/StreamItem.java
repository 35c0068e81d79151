/*
 * Wraps a single Stream as an expandable item whose description and channel come from that stream.
 * The collapsedDisabled flag goes to the ExpandableItem constructor and is also kept here for
 * isCollapsedDisabled to return.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

class StreamItem extends ExpandableItem {

    private Stream stream;

    private boolean collapsedDisabled;

    StreamItem(Stream stream, boolean collapsedDisabled) {
        super(collapsedDisabled);
        this.stream = stream;
        this.collapsedDisabled = collapsedDisabled;
    }

    public Stream getStream() {
        return stream;
    }

    @Override
    public String getDescription() {
        return stream.getDescription();
    }

    @Override
    public boolean isCollapsedDisabled() {
        return collapsedDisabled;
    }

    @Override
    public Channel getChannel() {
        return stream.getChannel();
    }
}
