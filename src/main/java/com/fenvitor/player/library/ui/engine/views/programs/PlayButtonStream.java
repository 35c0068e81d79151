/*
 * Variant of the play control with a white foreground by default and a GradientDrawable background
 * whose fill can be changed. setState shows the image, spinner or animated bars one at a time and
 * starts or stops the bar animation. onMeasure derives one margin for the children from the view's
 * height, so the inner spacing keeps the same ratio to the button as between two dimension
 * resources.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

public class PlayButtonStream extends FrameLayout {

    public enum State {
        PLAYING,
        LOADING,
        PAUSED,
    }

    private PlayAnimationView playAnimationView;
    private ProgressBar loadingView;
    private ImageView imageView;

    public PlayButtonStream(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Children are looked up right after inflation and tinted white; starting in PAUSED leaves
     * only the image visible.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.an_play_button_stream, this, true);

        imageView = (ImageView) findViewById(R.id.image);

        playAnimationView = (PlayAnimationView) findViewById(R.id.play_animation);
        playAnimationView.setVisibility(View.GONE);
        playAnimationView.setColor(Color.WHITE);

        loadingView = (ProgressBar) findViewById(R.id.loading);
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        setState(State.PAUSED);
    }

    /**
     * Each case sets the visibility of all three children so exactly one shows; PLAYING starts the
     * bars' frame loop and the other states stop it.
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

        // Multiplying before dividing keeps integer precision: with a height of 120 px and the two
        // dimensions at 8 and 48 px, padding is 120*8/48 = 20, whereas 8/48 alone would truncate
        // to 0. This padding becomes the margin of all three children, with an extra short padding
        // on the image's left, set before super.onMeasure so this pass uses it.
        int padding = height * getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) /
            getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);

        ((LayoutParams) playAnimationView.getLayoutParams()).setMargins(padding, padding,
                                                                        padding, padding);

        ((LayoutParams) loadingView.getLayoutParams()).setMargins(padding, padding,
                                                                  padding, padding);

        ((LayoutParams) imageView.getLayoutParams()).setMargins(padding + getContext().
                                                                getResources().getDimensionPixelSize(R.dimen.an_padding_short),
                                                                padding, padding, padding);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Unlike init, this tints with the given color: the image through setColorFilter(int), which
     * uses SRC_ATOP, and the spinner through MULTIPLY, which blends with its own color.
     */
    public void setColor(int color) {
        imageView.setColorFilter(color);
        playAnimationView.setColor(color);
        loadingView.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The background of the child with id layout must be a GradientDrawable, otherwise the cast
     * throws.
     */
    public void setBgColor(int color) {
        GradientDrawable bg = (GradientDrawable) findViewById(R.id.layout).getBackground();
        bg.setColor(color);
    }
}
