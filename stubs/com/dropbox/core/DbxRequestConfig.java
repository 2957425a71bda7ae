// Replacement for the Dropbox SDK's DbxRequestConfig: only the client identifier.
package com.dropbox.core;

public class DbxRequestConfig {
    private final String clientIdentifier;

    public DbxRequestConfig(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }
}
