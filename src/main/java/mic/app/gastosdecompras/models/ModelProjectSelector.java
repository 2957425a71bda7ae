/*
 * Holds one project offered for selection: its key, its name and whether it is selected, all fixed
 * at construction, so a change of selection needs a new instance.
 */
package mic.app.gastosdecompras.models;

public class ModelProjectSelector {

    private final int pkProject;
    private final String name;
    private final boolean selected;

    public ModelProjectSelector(int pkProject, String name, boolean selected) {
        this.pkProject = pkProject;
        this.name = name;
        this.selected = selected;
    }

    public int getPkProject() {
        return pkProject;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
