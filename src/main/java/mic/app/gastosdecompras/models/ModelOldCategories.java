/*
 * Holds one category read from the old_categories table, unchanged after construction. All four
 * values, selected included, are kept as strings, so any number or flag meaning is left to the
 * code that uses them.
 */
package mic.app.gastosdecompras.models;

/**
 * A row of the older layout's categories table (old_categories).
 */
public class ModelOldCategories {

    private final String project;
    private final String name;
    private final String sign;
    private final String selected;

    public ModelOldCategories(String project, String name, String sign, String selected) {
        this.project = project;
        this.name = name;
        this.sign = sign;
        this.selected = selected;
    }

    public String getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getSelected() {
        return selected;
    }
}
