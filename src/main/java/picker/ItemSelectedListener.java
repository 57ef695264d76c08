package picker;

/**
 * Told the item a picker (the language wheels) settled on.
 */
public interface ItemSelectedListener {
    void onSelected(Object item);
}
