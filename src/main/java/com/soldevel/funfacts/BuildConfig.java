package com.soldevel.funfacts;

/** Build settings. The remote config is served from this machine. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String IRONSOURCE_APP_KEY = "funfacts-ironsource-key";
    public static final String CONFIG_URL = "http://localhost:8080/funfacts/config.dat";
}
