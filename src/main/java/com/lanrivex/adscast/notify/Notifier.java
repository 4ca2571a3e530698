/*
 * Broadcasts a key change to any receiver registered for ACTION_KEY_CHANGED, with the keys in the
 * oldkey and newkey extras; the held Context must be set first.
 */
package com.lanrivex.adscast.notify;

import android.content.Intent;

import com.lanrivex.adscast.utils.AppContextHolder;

/**
 * Announces that a resource now goes by a new key, as a broadcast carrying both keys.
 */
public final class Notifier {

    public static final String ACTION_KEY_CHANGED = "com.lanrivex.adscast.RESOURCE_KEY_CHANGED";

    public static void send(String oldKey, String newKey) {
        Intent intent = new Intent(ACTION_KEY_CHANGED);
        intent.putExtra("oldkey", oldKey);
        intent.putExtra("newkey", newKey);
        AppContextHolder.getInstance().getContext().sendBroadcast(intent);
    }
}
