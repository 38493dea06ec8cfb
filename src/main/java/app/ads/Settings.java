package app.ads;

import android.content.Context;

import utils.AdLogger;

public class Settings {

    /** The named static field of the app's BuildConfig, or null when it has none. */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> buildConfig = Class.forName(context.getPackageName() + ".BuildConfig");
            return buildConfig.getField(fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            AdLogger.warn("no BuildConfig." + fieldName + ": " + e);
            return null;
        }
    }
}
