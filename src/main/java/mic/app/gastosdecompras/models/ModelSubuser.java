/*
 * Mutable entry for a sub-user holding a key, a display text and a deleted flag, each of which can
 * be read and replaced after construction; the flag's getter is named getDeleted rather than
 * isDeleted.
 */
package mic.app.gastosdecompras.models;

public class ModelSubuser {

    private int pk;
    private String text;
    private boolean deleted;

    public ModelSubuser(int pk, String text, boolean deleted) {
        this.pk = pk;
        this.text = text;
        this.deleted = deleted;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
