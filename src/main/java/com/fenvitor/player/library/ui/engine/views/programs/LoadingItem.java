package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Loading bar item
 */

class LoadingItem extends ProgramChannelItem {
}
