/* Stand-in for AppsFlyer 4.x's AppsFlyerConversionListener, plain (see AppsFlyerLib): the 4.x method names the code
 * implements. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
