/* Stand-in for Prebid Mobile's PrebidException, plain (see Prebid). */
package org.prebid.mobile.core;

public class PrebidException extends Exception {
}
