/*
 * Holds one project read from the old_projects table: its name, its opening balance as a double
 * and the activate value, kept as the string it was read as.
 */
package mic.app.gastosdecompras.models;

/**
 * A row of the older layout's projects table (old_projects).
 */
public class ModelOldProjects {

    private final String project;
    private final double initial_balance;
    private final String activate;

    public ModelOldProjects(String project, double initial_balance, String activate) {
        this.project = project;
        this.initial_balance = initial_balance;
        this.activate = activate;
    }

    public String getProject() {
        return project;
    }

    public double getInitial_balance() {
        return initial_balance;
    }

    public String getActivate() {
        return activate;
    }
}
