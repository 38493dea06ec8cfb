/* Stand-in for the ironSource ad service, which is not rebuilt here (see README). */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "integration checked for " + activity.getPackageName());
    }
}
