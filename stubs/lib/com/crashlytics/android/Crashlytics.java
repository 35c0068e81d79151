/* Stand-in for Crashlytics (Fabric, retired), plain (see io.fabric.sdk.android.Fabric): no crash reporting. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
