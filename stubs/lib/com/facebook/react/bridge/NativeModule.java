/* Stand-in for React Native's NativeModule (plain, no JS runtime; see com.facebook.react.ReactInstanceManager). */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
