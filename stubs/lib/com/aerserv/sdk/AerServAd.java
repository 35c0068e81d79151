/* Stand-in for AerServ's AerServAd, plain (see AerServSdk): an interface, as the code tests views with instanceof. */
package com.aerserv.sdk;

public interface AerServAd {
    void pause();

    void play();

    void kill();
}
