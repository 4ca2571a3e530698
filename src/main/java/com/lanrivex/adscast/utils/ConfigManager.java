/*
 * A single shared settings object; getMaxForms always returns the fixed limit of 5.
 */
package com.lanrivex.adscast.utils;

/**
 * The library's settings.
 */
public final class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * How many activated (group 2) forms a product keeps.
     */
    public int getMaxForms() {
        return 5;
    }
}
