/*
 * Declares an empty analytics class with no fields or methods.
 */
package com.fenvitor.player.library.managers.analytics;

public class ServerAnalytics {
}
