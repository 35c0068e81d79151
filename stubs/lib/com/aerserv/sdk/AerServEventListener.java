/* Stand-in for AerServ's AerServEventListener, plain (see AerServSdk): one method, as the code passes lambdas. */
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
