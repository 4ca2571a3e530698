/*
 * resetSession restarts the sequence numbering. clearCache deletes each file directly inside the
 * resource folder, and does nothing when listFiles gives null because the folder is missing.
 */
package com.lanrivex.adscast.utils;

import java.io.File;

/**
 * The session's state: its sequence and the cache of downloaded resource files.
 */
public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void resetSession() {
        SequenceCounter.reset();
    }

    public void clearCache() {
        File[] files = FormGroup.getResourceDir().listFiles();
        if(files != null) {
            for(File file : files) {
                file.delete();
            }
        }
    }
}
