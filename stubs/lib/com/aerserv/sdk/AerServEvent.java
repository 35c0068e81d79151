/* Stand-in for AerServ's AerServEvent, plain (see AerServSdk): the events the code switches on (an enum). */
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED, AD_IMPRESSION, AD_FAILED, AD_COMPLETED, AD_DISMISSED, AD_CLICKED, PRELOAD_READY, VC_READY, VC_REWARDED
}
