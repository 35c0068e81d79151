/* Stand-in for AerServ's banner view, plain (see AerServSdk): show() reports loaded, then the impression (which the
 * code takes as the banner being visible); the view stays blank. */
package com.aerserv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout implements AerServAd {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null) return;
        config.fire(AerServEvent.AD_LOADED);
        config.fire(AerServEvent.AD_IMPRESSION);
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void kill() {
    }
}
