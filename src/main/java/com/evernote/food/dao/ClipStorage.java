/*
 * Maps a clip id to its HTML file and creates the folder on demand.
 */
package com.evernote.food.dao;

import java.io.File;

/** Where a clip's HTML is kept once the page is clipped: <data dir>/clips/<clip id>.html. */
public final class ClipStorage {

    private final File dir;

    ClipStorage(File dir) {
        this.dir = dir;
    }

    public File getFile(long clipId) {
        // Checked on every call, so a removed folder is made again; the file itself is not created
        // here.
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, clipId + ".html");
    }
}
