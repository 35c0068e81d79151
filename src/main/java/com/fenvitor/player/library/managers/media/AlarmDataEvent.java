/*
 * Carries no data; its type alone serves as the event.
 */
package com.fenvitor.player.library.managers.media;

public class AlarmDataEvent {

    public AlarmDataEvent() {}
}
