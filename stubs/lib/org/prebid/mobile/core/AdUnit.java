/* Stand-in for Prebid Mobile's AdUnit, plain (see Prebid). */
package org.prebid.mobile.core;

public abstract class AdUnit {
}
