/*
 * Play control that shows one child per State: a static image when paused, a spinner while loading
 * and the animated bars while playing. setColor fills the background and picks white or black for
 * all foreground children, depending on whether ColorUtil reports the background as dark, so the
 * glyph stays readable. onMeasure sizes the spinner and the bars to a third of the width before
 * the children are measured.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.ColorUtil;

public class PlayButton extends FrameLayout {

    public enum State {
        PLAYING,
        LOADING,
        PAUSED,
    }

    private PlayAnimationView playAnimationView;
    private ProgressBar loadingView;
    private ImageView imageView;

    private int foregroundColor = Color.WHITE;

    public PlayButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The three lookups must come before updateForegroundColors and setState, which use these
     * fields; the button starts with the default white foreground in PAUSED.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button, this, true);

        imageView = (ImageView) findViewById(R.id.image);

        playAnimationView = (PlayAnimationView) findViewById(R.id.play_animation);
        playAnimationView.setVisibility(View.GONE);

        loadingView = (ProgressBar) findViewById(R.id.loading);
        updateForegroundColors();

        setState(State.PAUSED);
    }

    public void setColor(int color) {
        setBackgroundColor(color);

        foregroundColor = ColorUtil.isColorDark(color) ? Color.WHITE : Color.BLACK;
        updateForegroundColors();
    }

    private void updateForegroundColors() {
        imageView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        playAnimationView.setColor(foregroundColor);
        // The spinner is tinted with MULTIPLY rather than SRC_ATOP, so the tint is blended with
        // the drawable's own color instead of replacing it.
        loadingView.getIndeterminateDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each case sets all three children, so only one is visible after any call; entering PLAYING
     * starts the bars' frame loop and the other states stop it.
     */
    public void setState(State state) {
        switch (state) {
            case LOADING: {
                playAnimationView.setVisibility(View.GONE);
                playAnimationView.stop();

                loadingView.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.GONE);
            } break;
            case PAUSED: {
                playAnimationView.setVisibility(View.GONE);
                playAnimationView.stop();

                loadingView.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
            } break;
            case PLAYING: {
                playAnimationView.setVisibility(View.VISIBLE);
                playAnimationView.start();

                loadingView.setVisibility(View.GONE);

                imageView.setVisibility(View.GONE);
            } break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        ViewGroup.LayoutParams params = playAnimationView.getLayoutParams();
        // With a width of 96 the bars and the spinner get 32 by 32; the params change before
        // super.onMeasure so this same pass measures the children at that size.
        params.width = width / 3;
        params.height = width / 3;

        loadingView.getLayoutParams().width = width / 3;
        loadingView.getLayoutParams().height = width / 3;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
