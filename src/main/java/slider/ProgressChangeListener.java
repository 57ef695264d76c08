package slider;

/**
 * What DragProgressBar tells about value changes. The bar handles the one listener there is, the
 * AI speed setting's, itself, so the type names the listener and carries no methods.
 */
public interface ProgressChangeListener {
}
