/* Stand-in for RxCamera's request.Func (plain camera stand-in, see ..RxCamera): the shutter action of a picture. */
package com.ragnarok.rxcamera.request;

public interface Func {
    void call();
}
