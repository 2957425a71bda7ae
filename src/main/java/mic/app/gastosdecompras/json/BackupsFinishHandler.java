/*
 * Turns a Services.OnFinished result into a call on BackupsServer, so one class can act as the
 * completion callback for two recovery steps.
 */
package mic.app.gastosdecompras.json;

public final class BackupsFinishHandler implements Services.OnFinished {
    public final BackupsServer server;
    public final int type;

    public BackupsFinishHandler(BackupsServer server, int type) {
        this.type = type;
        this.server = server;
    }

    @Override
    public void onFinish(Boolean result) {
        // Type 0 continues with projects. Every other value, not only 1, continues with movements.
        switch (type) {
            case 0:
                server.onRecoverProjects(result);
                break;
            default:
                server.onRecoverMovements(result);
                break;
        }
    }
}
