// Replacement for the Dropbox SDK's DbxRequestConfig: named by the client; it holds nothing.
package com.dropbox.core;

public class DbxRequestConfig {
    public DbxRequestConfig(String clientIdentifier) {
    }
}
