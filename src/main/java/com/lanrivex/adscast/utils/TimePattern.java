/*
 * Two minute counts read by FormInfo.isAvailable; 540 and 1020 allow 9:00 to 17:00.
 */
package com.lanrivex.adscast.utils;

/**
 * A time of day in which a form may be shown, in minutes after midnight, both ends included.
 */
public class TimePattern {

    public int timeStart;

    public int timeEnd;
}
