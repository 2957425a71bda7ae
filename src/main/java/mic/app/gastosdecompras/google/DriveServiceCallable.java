/*
 * Wraps one DriveService operation on a single name as a Callable, so it can be handed to code
 * that runs Callables, with kind choosing the operation.
 */
package mic.app.gastosdecompras.google;

import java.util.concurrent.Callable;

public final class DriveServiceCallable implements Callable {

    public final DriveService service;
    public final String name;
    public final int kind;

    /**
     * kind is not range-checked, so any value other than 0 or 1, for example 2 or -1, performs a
     * deletion.
     */
    public DriveServiceCallable(DriveService service, String name, int kind) {
        this.kind = kind;
        this.service = service;
        this.name = name;
    }

    /**
     * Kind 0 calls createFolderOnDrive, 1 calls listFiles, and any other value calls
     * deleteFileOnDrive, each with the same name.
     */
    @Override
    public final Object call() throws Exception {
        // Results and exceptions from the service pass unchanged to whoever runs call.
        switch (this.kind) {
            case 0:
                return this.service.createFolderOnDrive(this.name);
            case 1:
                return this.service.listFiles(this.name);
            default:
                return this.service.deleteFileOnDrive(this.name);
        }
    }
}
