/* Stand-in for React Native's ReadableMap (plain, no JS runtime; see com.facebook.react.ReactInstanceManager): the map that
 * JavaScript would pass; with no JS only the members the app reads. */
package com.facebook.react.bridge;

public interface ReadableMap {
    ReadableMapKeySetIterator keySetIterator();

    String getString(String name);
}
