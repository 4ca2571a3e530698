/*
 * Keeps one process-wide application Context for the static storage, file and broadcast helpers;
 * getContext returns null until setContext has run.
 */
package com.lanrivex.adscast.utils;

import android.content.Context;

/**
 * Holds the application Context that the library's caller hands in with setContext before it
 * calls the storage classes.
 */
public final class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Storing the application Context instead of the one passed in keeps an Activity from
        // being held for the life of the process.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
