/* Stand-in for RxCamera's RxCameraConfigChooser, the modified build's calls (plain camera stand-in, see ..RxCamera). */
package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

public class RxCameraConfigChooser {
    private final RxCameraConfig config = new RxCameraConfig();

    private RxCameraConfigChooser() {
    }

    public static RxCameraConfigChooser obtain() {
        return new RxCameraConfigChooser();
    }

    public RxCameraConfigChooser useFrontCamera() {
        config.isFaceCamera = true;
        config.currentCameraId = CameraUtil.getFrontCameraId();
        return this;
    }

    public RxCameraConfigChooser useBackCamera() {
        config.isFaceCamera = false;
        config.currentCameraId = CameraUtil.getBackCameraId();
        return this;
    }

    public RxCameraConfigChooser setAutoFocus(boolean autoFocus) {
        config.autoFocus = autoFocus;
        return this;
    }

    public RxCameraConfigChooser allowVideoRecording(boolean allow) {
        config.allowVideoRecording = allow;
        return this;
    }

    public RxCameraConfigChooser setPreferPreviewFrameRate(int minFrameRate, int maxFrameRate) {
        config.minPreferPreviewFrameRate = minFrameRate;
        config.maxPreferPreviewFrameRate = maxFrameRate;
        return this;
    }

    public RxCameraConfigChooser setPreferPreviewSize(Point size, boolean acceptSquarePreview) {
        config.preferPreviewSize = size;
        config.acceptSquarePreview = acceptSquarePreview;
        return this;
    }

    public RxCameraConfigChooser setHandleSurfaceEvent(boolean handle) {
        config.handleSurfaceEvent = handle;
        return this;
    }

    public RxCameraConfigChooser setVideoRecorginDir(File dir) {
        config.videoRecordingDir = dir;
        return this;
    }

    public RxCameraConfigChooser setSurfaceListener(SurfaceCallback.SurfaceListener listener) {
        config.surfaceListener = listener;
        return this;
    }

    public RxCameraConfig get() {
        return config;
    }
}
