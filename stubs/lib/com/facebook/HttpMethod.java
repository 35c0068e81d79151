/* Stand-in for the Facebook SDK's HttpMethod, plain (see FacebookSdk). */
package com.facebook;

public enum HttpMethod {
    GET
}
