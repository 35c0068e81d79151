/* Stand-in for AerServ's interstitial, plain (see AerServSdk). Created with preload, it reports PRELOAD_READY; show()
 * reports loaded, the impression, a virtual-currency reward, then dismissed. */
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) config.fire(AerServEvent.PRELOAD_READY);
    }

    public void show() {
        config.fire(AerServEvent.AD_LOADED);
        config.fire(AerServEvent.AD_IMPRESSION);
        config.fire(AerServEvent.VC_REWARDED, new AerServVirtualCurrency());
        config.fire(AerServEvent.AD_DISMISSED);
    }
}
