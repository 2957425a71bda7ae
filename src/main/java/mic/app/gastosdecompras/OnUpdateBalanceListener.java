package mic.app.gastosdecompras;

/**
 * Told when a screen has changed the records, so the balance shown beside it is refreshed.
 */
public interface OnUpdateBalanceListener {
    void updateBalance();
}
