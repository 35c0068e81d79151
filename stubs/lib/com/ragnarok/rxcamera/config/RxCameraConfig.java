/* Stand-in for RxCamera's RxCameraConfig (plain camera stand-in, see ..RxCamera): what RxCameraConfigChooser chose. */
package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

public class RxCameraConfig {
    public int currentCameraId = CameraUtil.getBackCameraId();
    public boolean isFaceCamera;
    public boolean autoFocus;
    public boolean allowVideoRecording;
    public Point preferPreviewSize;
    public boolean acceptSquarePreview;
    public int minPreferPreviewFrameRate = -1;
    public int maxPreferPreviewFrameRate = -1;
    public boolean handleSurfaceEvent;
    public File videoRecordingDir;
    public SurfaceCallback.SurfaceListener surfaceListener;

    @Override
    public String toString() {
        return "RxCameraConfig{cameraId=" + currentCameraId + ", previewSize=" + preferPreviewSize
                + ", video=" + allowVideoRecording + ", videoDir=" + videoRecordingDir + "}";
    }
}
