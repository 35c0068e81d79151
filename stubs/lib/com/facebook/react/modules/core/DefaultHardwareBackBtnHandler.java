/* Stand-in for React Native's DefaultHardwareBackBtnHandler (plain, no JS runtime; see
 * com.facebook.react.ReactInstanceManager, which hands Back to it). */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
