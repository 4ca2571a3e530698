/*
 * A process-wide counter, synchronized so each caller gets a distinct number; after reset the next
 * call returns 1 again.
 */
package com.lanrivex.adscast.utils;

/**
 * The session's running sequence of experienced forms: 1, 2, 3... until the session is reset.
 */
public final class SequenceCounter {

    private static int count = 0;

    public static synchronized int next() {
        return ++count;
    }

    public static synchronized void reset() {
        count = 0;
    }
}
