/*
 * Draws a custom rounded record button whose look and tap action follow the latest personal
 * recording status from the recordings manager. While attached to a window it holds a subscription
 * that stores each status and redraws. It also shows a toast when a recording it saw running goes
 * back to STOP. A tap in the STOP state starts recording, either directly or through
 * RecordingDialog when the manager asks for that dialog and a fragment manager has been supplied
 * with setFragmentManager. In any other state a tap stops recording. Sizes come from dimension
 * resources read once in init.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager.PersonalRecordingStatus;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RecordingButton extends View {
    private static final String TAG = RecordingButton.class.getSimpleName();

    private int textColor = Color.BLACK;
    private float borderSize = 0;
    private float borderRadius = 0;
    private float iconMargin = 0;
    private float iconSize = 0;
    private float textSize = 0;
    private float textSizeSmall = 0;
    private Subscription subscription = null;
    private final Rect textBounds = new Rect();
    /**
     * Held weakly so the button does not keep the fragment manager alive; if it is never set or
     * has been collected, taps start recording without the dialog.
     */
    private WeakReference<FragmentManager> fragmentManager;

    /**
     * Starts as a STOP status, so the button draws the REC label and circle before the first
     * status arrives.
     */
    private PersonalRecordingStatus recordingStatus = PersonalRecordingStatus.newStop();
    /**
     * Becomes true once a non-STOP status has been seen, so the stop toast appears only on a
     * running-to-STOP change and not for the first STOP status this instance receives.
     */
    private boolean recording = false;

    public RecordingButton(Context context) {
        super(context);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so all six size values are in pixels from resources however the
     * view is created.
     */
    private void init(Context context) {
        borderSize = context.getResources().getDimension(R.dimen.an_default_button_stroke_size);
        borderRadius = context.getResources().getDimension(R.dimen.an_recording_button_radius);
        iconMargin = context.getResources().getDimension(R.dimen.an_recording_button_icon_margin);
        iconSize = context.getResources().getDimension(R.dimen.an_recording_button_icon_size);
        textSize = context.getResources().getDimension(R.dimen.an_recording_button_text_size);
        textSizeSmall = context.getResources().getDimension(R.dimen.an_recording_button_text_size_small);

        //start the recording and/or display the dialog letting the user know that it will be able to stop the recording from the current player
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
                    //check if to display the dialog or not.
                    FragmentManager fragmentManager = null;
                    if (RecordingButton.this.fragmentManager != null) {
                        fragmentManager = RecordingButton.this.fragmentManager.get();
                    }

                    boolean displayAppWillRecordDialog = RecordingsManager.getInstance().isShowRecordingDialog();
                    // The dialog needs both the manager's flag and a live fragment manager; if
                    // either is missing, recording starts immediately without asking.
                    if (displayAppWillRecordDialog && fragmentManager != null) {
                        RecordingDialog shareDialog = new RecordingDialog();
                        shareDialog.show(fragmentManager, "dialog");
                    }
                    else {
                        PlayerManager.getInstance().startRecording();
                    }
                }
                else {
                    // Any action other than STOP counts as a running recording, so the tap stops
                    // it.
                    PlayerManager.getInstance().stopRecording();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Log.d(TAG, "draw");
        // Drawing is skipped until the view has been laid out, since with zero width there is
        // nothing to draw into.
        if (getWidth() == 0) {
            return;
        }

        //draw rectangle
        Paint rectFillPaint = new Paint();
        rectFillPaint.setStyle(Paint.Style.FILL);
        rectFillPaint.setAntiAlias(true);
        rectFillPaint.setStrokeWidth(borderSize);
        rectFillPaint.setColor(Util.parseColor("#502A2A2A"));

        Paint rectStrokePaint = new Paint();
        rectStrokePaint.setStyle(Paint.Style.STROKE);
        rectStrokePaint.setStrokeWidth(borderSize);
        rectStrokePaint.setColor(textColor);
        rectStrokePaint.setAntiAlias(true);

        // The same full-size rounded rectangle is painted twice: first a translucent fill, then an
        // outline in the text color at the border width.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), borderRadius, borderRadius, rectFillPaint);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), borderRadius, borderRadius, rectStrokePaint);

        // draw icon.
        Paint iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setColor(Util.parseColor("#F24C56"));
        iconPaint.setAntiAlias(true);

        if (recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
            // In the STOP state this draws a circle of diameter iconSize whose left edge sits
            // iconMargin from the left and whose center is at half the height.
            canvas.drawCircle(iconMargin + iconSize / 2, getHeight() / 2, iconSize / 2, iconPaint);
        }
        else {
            // Otherwise it draws a vertically centered square of side iconSize; with a 40 px
            // height and a 16 px icon, the top is (40 - 16) / 2 = 12 and the bottom is 28.
            canvas.drawRect(iconMargin, (getHeight() - iconSize) / 2,
                            iconMargin + iconSize, (getHeight() - iconSize) / 2 + iconSize,
                            iconPaint);
        }

        // draw text
        Paint paint = new Paint();
        paint.setColor(textColor);

        // The multiplier scales the gap before the text; it drops to 1.5 along with the smaller
        // text size, which shifts the time text left.
        float multiplier = 2.0f;
        float textSize = this.textSize;
        if (recordingStatus.action != PersonalRecordingStatus.Action.STOP
                && recordingStatus.progress >= 3600) {
            // recording for an hour or more: use a smaller text size
            textSize = this.textSizeSmall;
            multiplier = 1.5f;
        }
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.MONOSPACE);
        // Text bounds come from the fixed label rather than from the time string, so the vertical
        // offset is the same in both states.
        paint.getTextBounds("REC", 0, 2, textBounds);

        //draw content
        if (recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
            // exactCenterY is negative for glyphs above the baseline, so subtracting it moves the
            // baseline down until the glyphs center at half the height. The x position leaves one
            // margin before the icon and one after it.
            canvas.drawText("REC", iconMargin * 2 + iconSize, getHeight() / 2 - textBounds.exactCenterY(), paint);
        }
        else {
            // With iconMargin 8 and iconSize 16, the time starts at x = 8 * 2 + 16 = 32, or at 8 *
            // 1.5 + 16 = 28 once past the hour threshold.
            canvas.drawText(TimeUtil.formatTime(recordingStatus.progress), iconMargin * multiplier + iconSize,
                            getHeight() / 2 - textBounds.exactCenterY(), paint);
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        // Redraws so the outline and label pick up the new color.
        invalidate();
    }

    //region Lifecycle

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");

        // done with the subscription
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d(TAG, "onAttachedToWindow");
        // The null check keeps a single subscription even if attach runs again without a detach in
        // between.
        if (subscription == null) {

            // Statuses are observed on the main thread, so the field update, the redraw and the
            // toast all happen on the UI thread.
            subscription = RecordingsManager.getInstance().getRecordingStatusObservable()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                            new Action1<PersonalRecordingStatus>() {
                                                @Override
                                                public void call(PersonalRecordingStatus recordingStatus) {
                                                    RecordingButton.this.recordingStatus = recordingStatus;
                                                    // Queues a redraw so that draw picks up the status
                                                    // just stored.
                                                    postInvalidate();

                                                    if (RecordingButton.this.recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
                                                        // The toast appears only when a STOP follows a
                                                        // non-STOP status: non-STOP then STOP shows it,
                                                        // while STOP then STOP does not. The %@ placeholder
                                                        // in the message is replaced with the recordings tab
                                                        // title.
                                                        if (recording) {

                                                            //display toast
                                                            Toast.makeText(getContext(),
                                                                           StringsManager.getInstance().getString(R.string.an_audio_recording_stop_toast_message)
                                                                                         .replace("%@", StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title)),
                                                                           Toast.LENGTH_LONG).show();
                                                        }

                                                        recording = false;
                                                    }
                                                    else {
                                                        recording = true;
                                                    }
                                                }
                                            },
                                            new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    // Errors are only printed; by Rx rules the stream
                                                    // delivers nothing further, so the button keeps the
                                                    // last status it drew.
                                                    throwable.printStackTrace();
                                                }
                                            }
                                                                                            );
        }
    }

    //endregion

    //We need this reference in order to access the Fragment manager and show the recording dialog.
    public void setFragmentManager(FragmentManager fragmentManager) {
        // Call this before the user taps in the STOP state; otherwise the start-recording dialog
        // is skipped.
        this.fragmentManager = new WeakReference<>(fragmentManager);
    }
}
