/*
 * A seek bar for the player built on SeekBarCompat; it only passes both standard view constructors
 * through to the parent class.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.util.AttributeSet;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

/**
 * Seek bar used by the player.
 */
public class PrecisionSeekBar extends SeekBarCompat {
  private final float THRESHOLD_MULTIPLIER = 2;
  private float lastXPosition;

  public PrecisionSeekBar(Context context) {
    super(context);
  }

  public PrecisionSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

}
