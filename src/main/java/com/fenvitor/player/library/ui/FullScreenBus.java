/*
 * Declares an empty class with no fields, methods or supertype of its own.
 */
package com.fenvitor.player.library.ui;

public class FullScreenBus {}
