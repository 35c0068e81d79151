/* Stand-in for the Facebook SDK's CallbackManager, plain (see FacebookSdk): results are delivered directly to the
 * registered callbacks, so activity results carry nothing for it. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
