/* Stand-in for MoPub's PersonalInfoManager, plain (see ..MoPub): no consent dialog is needed here. */
package com.mopub.common.privacy;

public final class PersonalInfoManager {
    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
    }

    public boolean showConsentDialog() {
        return false;
    }
}
