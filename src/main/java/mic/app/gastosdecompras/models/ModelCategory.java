package mic.app.gastosdecompras.models;

/**
 * One row of the report: a category with the sum and the number of its movements.
 */
public class ModelCategory {

    private final String category;
    private final double amount;
    private final int counter;
    private final String sign;

    public ModelCategory(String category, double amount, int counter, String sign) {
        this.category = category;
        this.amount = amount;
        this.counter = counter;
        this.sign = sign;
    }

    public String getCategory() {
        return category;
    }

    public double getAmount() {
        return amount;
    }

    public int getCounter() {
        return counter;
    }

    public String getSign() {
        return sign;
    }
}
