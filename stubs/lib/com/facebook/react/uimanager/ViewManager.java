/* Stand-in for React Native's ViewManager (plain, no JS runtime; see com.facebook.react.ReactInstanceManager): a type only;
 * no package here brings one. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
