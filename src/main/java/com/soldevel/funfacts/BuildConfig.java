package com.soldevel.funfacts;

/** Build settings. The remote config is served from this machine. */
public final class BuildConfig {
    public static final String CONFIG_URL = "http://localhost:8080/funfacts/config.dat";
}
