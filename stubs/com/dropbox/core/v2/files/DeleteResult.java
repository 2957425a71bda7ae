// Replacement for the Dropbox SDK's DeleteResult.
package com.dropbox.core.v2.files;

public class DeleteResult {
}
