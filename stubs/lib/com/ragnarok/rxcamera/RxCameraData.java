/* Stand-in for RxCamera's RxCameraData (plain camera stand-in, see RxCamera): a picture's bytes and rotation. */
package com.ragnarok.rxcamera;

import android.graphics.Matrix;

public class RxCameraData {
    public byte[] cameraData;
    public Matrix rotateMatrix;
}
