/* Stand-in for RxCamera's CameraUtil (plain camera stand-in, see ..RxCamera): one back camera (0) and one front camera (1). */
package com.ragnarok.rxcamera.config;

import android.graphics.Point;
import android.graphics.Rect;

public class CameraUtil {
    private CameraUtil() {
    }

    public static int getBackCameraId() {
        // Fixed 0; RxCamera reads the id from the device.
        return 0;
    }

    public static int getFrontCameraId() {
        return 1;
    }

    /** A square of the given size around the touch point, in the camera's -1000..1000 area space, as RxCamera computes it. */
    public static Rect transferCameraAreaFromOuterSize(Point center, Point outerSize, int size) {
        int left = clamp((int) (center.x / (float) outerSize.x * 2000 - 1000) - size / 2);
        int top = clamp((int) (center.y / (float) outerSize.y * 2000 - 1000) - size / 2);
        return new Rect(left, top, clamp(left + size), clamp(top + size));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
