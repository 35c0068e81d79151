/* Stand-in for React Native's ReadableMapKeySetIterator (plain, no JS runtime; see com.facebook.react.ReactInstanceManager). */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
