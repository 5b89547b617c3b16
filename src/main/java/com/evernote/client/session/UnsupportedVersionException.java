package com.evernote.client.session;

/**
 * Exception thrown when client cloud version does not meet service minimum requirements.
 */
public final class UnsupportedVersionException extends Exception {

    /**
     * @param version version used by the client
     */
    public UnsupportedVersionException(String version) {
        // For example "Client version 1.23 not supported."
        super("Client version " + version + " not supported.");
    }

}
