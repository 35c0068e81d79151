/*
 * Draws a small equalizer of vertical bars rising from the bottom edge, with random heights
 * redrawn on a timer while running. start posts a runnable that invalidates the view and reposts
 * itself each frame; stop only clears the flag, so the loop ends at its next tick and that last
 * draw shows flat bars. onMeasure derives bar width and gap from the width, and onDraw places the
 * bars from those values.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitor.player.library.R;

import java.util.Random;

public class PlayAnimationView extends View {

    private int LINES_COUNT = 3;
    private int FRAME_DELAY = 60;

    private Paint linePaint = new Paint();
    private Handler handler = new Handler();
    private Random rand = new Random();
    private boolean running;

    private float[] lineHeights = new float[LINES_COUNT];

    private float lineGap;
    private float lineWidth;

    public PlayAnimationView(Context context) {
        super(context);
        init();
    }

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Width 90: 90/3 is 30 in integer math, so the gap is 3.0 and the bar width (90 - 6)/3 =
        // 28; centers fall at 14, 45 and 76, and the last bar ends at 90.
        lineGap = (width / LINES_COUNT) * 0.1f;

        lineWidth = (width - (lineGap * (LINES_COUNT - 1))) / LINES_COUNT;

        linePaint.setStrokeWidth(lineWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.an_social_preview_text_color));
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                invalidate();
                if (running)
                    handler.postDelayed(this, FRAME_DELAY);
            }
        }, FRAME_DELAY);
    }

    public void stop() {
        running = false;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < LINES_COUNT; ++i) {
            float newHeight = rand.nextFloat() * getHeight();
            float previousHeight = lineHeights[i];

            // A jump larger than 34% of the height is cut to a 25% step from the last height; with
            // height 100, a move from 10 to 80 becomes 35.
            if (Math.abs(newHeight - previousHeight) > 0.34f * getHeight()) {
                if (newHeight > previousHeight) {
                    newHeight = previousHeight + 0.25f * getHeight();
                } else {
                    newHeight = previousHeight - 0.25f * getHeight();
                }
            }
            lineHeights[i] = newHeight;

            // When stopped, heights are still tracked but every bar is drawn at 5% of the height.
            if (!running) {
                newHeight = getHeight() * 0.05f;
            }

            canvas.drawLine(lineWidth / 2 + lineGap * i + lineWidth * i, getHeight(),
                            lineWidth / 2 + lineGap * i + lineWidth * i, getHeight() -
                            newHeight, linePaint);
        }
    }

    public void setColor(int color) {
        linePaint.setColor(color);
    }
}
