/*
 * Selects one of two removal rules; the enum carries no data of its own.
 */
package com.lanrivex.adscast.utils;

/**
 * Which forms loadFormsByPolicy removes: full-size forms when used up or ended, banners when ended.
 */
public enum PolicyMode {
    _POLICYMODE_FULLSIZE,
    _POLICYMODE_BANNER
}
