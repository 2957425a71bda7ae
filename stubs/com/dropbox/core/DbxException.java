// Replacement for the Dropbox SDK's DbxException (com.dropbox.core:dropbox-core-sdk).
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
