package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * A program channel row whose description can be expanded and collapsed.
 */
abstract class ExpandableItem extends ProgramChannelItem {

    private boolean expanded;

    ExpandableItem(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract Channel getChannel();

    public abstract String getDescription();

    /**
     * @return true when the row cannot be collapsed (it always shows its description)
     */
    public boolean isCollapsedDisabled() {
        return false;
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
