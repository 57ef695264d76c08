package selection;

/**
 * Told how many items are selected whenever a list's selection changes (0 when selection mode ends).
 */
public interface SelectionListener {
    void onSelectionChanged(int count);
}
