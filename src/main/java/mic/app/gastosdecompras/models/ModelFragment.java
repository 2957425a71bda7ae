package mic.app.gastosdecompras.models;

/**
 * The title (string resource) and the tag of one screen shown by FragmentHome.
 */
public class ModelFragment {

    private final int title;
    private final String tag;

    public ModelFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() {
        return title;
    }
}
