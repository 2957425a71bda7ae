package mic.app.gastosdecompras.models;

/**
 * A menu row: a text and the drawable shown beside it.
 */
public class ModelImageText {

    private final String text;
    private final int resource;

    public ModelImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
    }

    public String getText() {
        return text;
    }

    public int getResource() {
        return resource;
    }
}
