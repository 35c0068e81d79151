/* Stand-in for the IMA SDK's ImaSdkSettings, plain (see ImaSdkFactory): no settings are read. */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
