package mic.app.gastosdecompras.google;

import java.util.concurrent.Callable;

public final class DriveServiceCallable implements Callable {

    public final DriveService service;
    public final String name;
    public final int kind;

    public DriveServiceCallable(DriveService service, String name, int kind) {
        this.kind = kind;
        this.service = service;
        this.name = name;
    }

    /**
     * Kind 0 calls callCreateFolder, 1 calls callQueryFiles, and any other value calls
     * callDeleteFile, each with the same name.
     */
    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return DriveService.callCreateFolder(this.service, this.name);
            case 1:
                return DriveService.callQueryFiles(this.service, this.name);
            default:
                return DriveService.callDeleteFile(this.service, this.name);
        }
    }
}
