package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Generic Recycler item for ProgramChannelView
 *
 */
public class ProgramChannelItem {

}
