/*
 * Gives out increasing int ids from one process-wide counter, synchronized so two threads never
 * get the same value.
 */
package com.lanrivex.adscast.utils;

/**
 * Hands out fresh positive resource ids, counting on from the start time in seconds so that ids
 * of earlier runs are not handed out again.
 */
public final class IdGenerator {

    /**
     * Seeded with the seconds since 1970 when the class loads.
     */
    private static int last = (int)(System.currentTimeMillis() / 1000L);

    public static synchronized int next() {
        return ++last;
    }
}
