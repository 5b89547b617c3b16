/*
 * IOException that keeps a media state string and puts it in its message after "Current media
 * state: ".
 */
package com.evernote.client.dao2;

import java.io.IOException;

public final class MediaStateException extends IOException {

    private final String mediaState;

    public MediaStateException(String mediaState) {
        super("Current media state: " + mediaState);
        this.mediaState = mediaState;
    }
}
