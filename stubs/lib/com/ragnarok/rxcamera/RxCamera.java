/* Stand-in for RxCamera (com.ragnarok.rxcamera), the modified build the reporter screen was written for: that build is not
 * published anywhere, and the host has no camera. This plain camera opens at once; its preview stays blank (nothing is
 * drawn on the bound TextureView); a picture is a blank JPEG of the asked size; a video recording writes a short file
 * (an empty MP4 header) into the configured folder, or the app's cache folder when none is set. */
package com.ragnarok.rxcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.ragnarok.rxcamera.action.RxCameraActionBuilder;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.request.RxCameraRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;

public class RxCamera {
    private final Context context;
    private final RxCameraConfig config;
    private boolean open;
    private boolean bindSurface;
    private File recordingFile;

    private RxCamera(Context context, RxCameraConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public static Observable<RxCamera> open(Context context, RxCameraConfig config) {
        return Observable.fromCallable(() -> {
            RxCamera camera = new RxCamera(context, config);
            camera.open = true;
            return camera;
        });
    }

    public Observable<RxCamera> bindTexture(TextureView textureView) {
        return Observable.fromCallable(() -> {
            bindSurface = true;
            if (config.handleSurfaceEvent && config.surfaceListener != null && textureView.isAvailable()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (open) {
                        config.surfaceListener.onSurfaceAvailable();
                    }
                });
            }
            return this;
        });
    }

    public Observable<RxCamera> startPreview() {
        return Observable.just(this);
    }

    public boolean isOpenCamera() {
        return open;
    }

    public boolean isBindSurface() {
        return bindSurface;
    }

    public boolean closeCamera() {
        if (isRecording()) {
            stopVideoRecording();
        }
        open = false;
        bindSurface = false;
        return true;
    }

    public RxCameraConfig getConfig() {
        return config;
    }

    public Point getFinalPreviewSize() {
        return config.preferPreviewSize != null ? new Point(config.preferPreviewSize) : new Point(1280, 720);
    }

    public RxCameraRequestBuilder request() {
        return new RxCameraRequestBuilder(this);
    }

    public RxCameraActionBuilder action() {
        return new RxCameraActionBuilder(this);
    }

    public boolean isRecording() {
        return recordingFile != null;
    }

    public boolean startVideoRecording() {
        if (!open || !config.allowVideoRecording || isRecording()) {
            return false;
        }
        File dir = config.videoRecordingDir != null ? config.videoRecordingDir : context.getCacheDir();
        recordingFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        return true;
    }

    public String stopVideoRecording() {
        File file = recordingFile;
        recordingFile = null;
        if (file == null) {
            return null;
        }
        // an MP4 'ftyp' box and an empty 'mdat' box: a short file with no frames
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 8, 'm', 'd', 'a', 't'};
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp4);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Stand-in only: the picture the camera takes, a blank JPEG. */
    public RxCameraData takeBlankPicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        RxCameraData data = new RxCameraData();
        data.cameraData = jpeg.toByteArray();
        data.rotateMatrix = new Matrix();
        return data;
    }
}
