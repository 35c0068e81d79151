/*
 * Declares an ad kind of program channel item that adds no members.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

class AdItem extends ProgramChannelItem {
}
