package com.fenvitor.player.library;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The application's Glide module: Glide's annotation processor generates GlideApp, GlideRequests,
 * GlideRequest and GlideOptions into this package from it.
 */
@GlideModule
public final class PlayerGlideModule extends AppGlideModule {
}
