/*
 * Chains the next ProcessUserNotFound step after an earlier one completes. It hands that step the
 * shared UploadInformation, the outer completion callback and the earlier Boolean result.
 */
package mic.app.gastosdecompras.json;

public final class ProcessUserNotFoundChain implements Services.OnFinished {
    // Selects which callback this instance forwards to.
    public final int kind;
    public final ProcessUserNotFound found;
    public final UploadInformation information;
    public final Services.OnFinished finished;

    public ProcessUserNotFoundChain(ProcessUserNotFound found, UploadInformation information, Services.OnFinished finished, int kind) {
        this.kind = kind;
        this.found = found;
        this.information = information;
        this.finished = finished;
    }

    @Override
    public void onFinish(Boolean result) {
        // Kind 0 continues with saveMovementsThen and kind 1 with saveProjectCategoryThen; any
        // other value continues with syncAllThen.
        switch (kind) {
            case 0:
                found.saveMovementsThen(information, finished, result);
                break;
            case 1:
                found.saveProjectCategoryThen(information, finished, result);
                break;
            default:
                found.syncAllThen(information, finished, result);
        }
    }
}
