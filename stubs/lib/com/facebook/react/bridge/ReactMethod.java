/* Stand-in for React Native's @ReactMethod (plain, no JS runtime; see com.facebook.react.ReactInstanceManager): marks the
 * native module methods that JavaScript would call. */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
