package common;

import android.app.Activity;

import utils.AdLogger;
import utils.AdUtils;

public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Runs on every resume of an ad screen: counts the show that interstitials are spaced by. */
    public void init(Activity activity, boolean debug) {
        AdUtils.countShow();
        if (debug) {
            AdLogger.debug("ad screen shown: " + activity.getLocalClassName() + " #" + AdUtils.getShowCount());
        }
    }
}
