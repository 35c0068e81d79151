/* Stand-in for MoPub's MoPubErrorCode, plain (see com.mopub.common.MoPub): a type the listeners name. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL here; MoPub's enum has many more codes.
     */
    NO_FILL
}
