/*
 * Mutable holder pairing a public name string with a value string.
 */
package com.fenvitor.player.library.ui.engine;

public class NameValueObject {
    public String name, value;
}
