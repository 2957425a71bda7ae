package mic.app.gastosdecompras.models;

/**
 * One row of the settings list: icon, title and description resources.
 */
public class ModelSettings {

    private final int icon;
    private final int title;
    private final int description;

    public ModelSettings(int icon, int title, int description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getDescription() {
        return description;
    }
}
