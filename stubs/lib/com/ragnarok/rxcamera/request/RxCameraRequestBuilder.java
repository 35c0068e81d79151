/* Stand-in for RxCamera's RxCameraRequestBuilder (plain camera stand-in, see ..RxCamera): a picture request runs the
 * shutter action and gives a blank JPEG of the asked size. */
package com.ragnarok.rxcamera.request;

import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;

import rx.Observable;

public class RxCameraRequestBuilder {
    private final RxCamera camera;

    public RxCameraRequestBuilder(RxCamera camera) {
        this.camera = camera;
    }

    public Observable<RxCameraData> takePictureRequest(boolean isContinuePreview, Func shutterAction, int pictureWidth,
                                                       int pictureHeight, String flashMode) {
        return Observable.fromCallable(() -> {
            if (!camera.isOpenCamera()) {
                throw new IllegalStateException("camera is not open");
            }
            if (shutterAction != null) {
                shutterAction.call();
            }
            return camera.takeBlankPicture(pictureWidth, pictureHeight);
        });
    }
}
