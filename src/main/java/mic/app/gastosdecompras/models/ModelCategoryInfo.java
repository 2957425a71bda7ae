/*
 * Holds one category for the server: its name, sign and deleted flag and, depending on the
 * constructor, its key and subscription key. Constructors chain from the widest down to the
 * three-value one, so pk_category and fk_subscription stay 0 when the shorter forms are used,
 * which is why those two fields are not final.
 */
package mic.app.gastosdecompras.models;

/**
 * A categories row as sent to the server (upload and server backup).
 */
public class ModelCategoryInfo {

    private int pk_category;
    private final String category_name;
    private final String sign;
    private final int deleted;
    private int fk_subscription;

    public ModelCategoryInfo(int pk_category, String category_name, String sign, int deleted, int fk_subscription) {
        this(category_name, sign, deleted, fk_subscription);
        this.pk_category = pk_category;
    }

    public ModelCategoryInfo(String category_name, String sign, int deleted, int fk_subscription) {
        this(category_name, sign, deleted);
        this.fk_subscription = fk_subscription;
    }

    public ModelCategoryInfo(String category_name, String sign, int deleted) {
        this.category_name = category_name;
        this.sign = sign;
        this.deleted = deleted;
    }

    public int getPk_category() {
        return pk_category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getSign() {
        return sign;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getFk_subscription() {
        return fk_subscription;
    }
}
