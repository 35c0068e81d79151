/* Stand-in for RxCamera's SurfaceCallback (plain camera stand-in, see RxCamera): only its listener type is used. */
package com.ragnarok.rxcamera;

public class SurfaceCallback {
    public interface SurfaceListener {
        void onSurfaceAvailable();

        void onSurfaceDestroy();
    }
}
