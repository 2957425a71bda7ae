/*
 * Holds one project for the server in one of two shapes: with fk_subscription (and optionally
 * pk_project), or with deleted and selected only. Each constructor leaves the other shape's fields
 * at 0.
 */
package mic.app.gastosdecompras.models;

/**
 * A projects row as sent to the server (upload and server backup).
 */
public class ModelProjectsInfo {

    private int pk_project;
    private final String project_name;
    private final double initial_balance;
    private int fk_subscription;
    private final int deleted;
    private int selected;

    public ModelProjectsInfo(int pk_project, String project_name, double initial_balance, int fk_subscription, int deleted) {
        this(project_name, initial_balance, fk_subscription, deleted);
        this.pk_project = pk_project;
    }

    public ModelProjectsInfo(String project_name, double initial_balance, int fk_subscription, int deleted) {
        this.project_name = project_name;
        this.initial_balance = initial_balance;
        this.fk_subscription = fk_subscription;
        this.deleted = deleted;
    }

    /** The server backup's form: deleted and selected, without keys. */
    public ModelProjectsInfo(String project_name, double initial_balance, int deleted, int selected, boolean single) {
        // single is never read; the boolean only makes this signature differ from the (String,
        // double, int, int) constructor above, where the two ints mean fk_subscription and deleted
        // instead of deleted and selected.
        this.project_name = project_name;
        this.initial_balance = initial_balance;
        this.deleted = deleted;
        this.selected = selected;
    }

    public int getPk_project() {
        return pk_project;
    }

    public String getProject_name() {
        return project_name;
    }

    public double getInitial_balance() {
        return initial_balance;
    }

    public int getFk_subscription() {
        return fk_subscription;
    }

    public int getSelected() {
        return selected;
    }
}
