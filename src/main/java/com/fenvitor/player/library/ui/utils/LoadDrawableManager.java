/*
 * Process-wide singleton that drives the shimmer of all registered loading drawables from one
 * repeating animator. The animator counts 0 to 100 every 1.5 seconds without end and pushes each
 * value to every registered drawable. It starts when the first drawable is added and ends when the
 * last is removed. It also holds the two colors the drawables read when they are built.
 */
package com.fenvitor.player.library.ui.utils;

import android.animation.ValueAnimator;

import com.fenvitor.player.library.ui.engine.Util;

import java.util.LinkedList;
import java.util.List;

public class LoadDrawableManager {
    private static LoadDrawableManager instance = new LoadDrawableManager();

    private ValueAnimator animator;

    private List<LoadDrawable> drawables;

    private int backgroundColor;
    private int gradientColor;

    private LoadDrawableManager() {
        drawables = new LinkedList<>();

        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateDrawables((int) animation.getAnimatedValue());
            }
        });

        backgroundColor = Util.parseColor("#EDEEF2");
        gradientColor = Util.parseColor("#DDDEE2");
    }

    /**
     * Synchronized with add and remove so the list is not changed while it is being iterated.
     */
    private synchronized void updateDrawables(int percent) {
        for (LoadDrawable drawable : drawables) {
            drawable.updatePercent(percent);
        }
    }

    public synchronized void addDrawable(LoadDrawable drawable) {
        drawables.add(drawable);

        // Only the change from empty to one entry starts the animator. The list keeps duplicates,
        // so a drawable added twice must be removed twice before the animation stops.
        if (drawables.size() == 1) {
            animator.start();
        }
    }

    public synchronized void removeDrawable(LoadDrawable drawable) {
        drawables.remove(drawable);

        if (drawables.size() == 0) {
            animator.end();
        }
    }

    public static LoadDrawableManager getInstance() {
        return instance;
    }

    public interface LoadDrawable {
        void updatePercent(int percent);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getGradientColor() {
        return gradientColor;
    }
}
