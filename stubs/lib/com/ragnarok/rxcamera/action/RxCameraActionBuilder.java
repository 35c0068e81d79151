/* Stand-in for RxCamera's RxCameraActionBuilder (plain camera stand-in, see ..RxCamera): focus and metering succeed at once. */
package com.ragnarok.rxcamera.action;

import android.hardware.Camera;

import com.ragnarok.rxcamera.RxCamera;

import java.util.List;

import rx.Observable;

public class RxCameraActionBuilder {
    private final RxCamera camera;

    public RxCameraActionBuilder(RxCamera camera) {
        this.camera = camera;
    }

    public Observable<RxCamera> areaFocusAction(List<Camera.Area> focusAreas) {
        return Observable.just(camera);
    }

    public Observable<RxCamera> areaMeterAction(List<Camera.Area> meterAreas) {
        return Observable.just(camera);
    }
}
