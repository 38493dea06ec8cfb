package com.soldevel.funfacts;

import androidx.work.testing.WorkManagerTestInitHelper;

/**
 * Robolectric runs this test variant of the manifest's App: the same start, with WorkManager in
 * test mode, so the scheduled reminder runs only when a test drives it.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        super.onCreate();
    }
}
