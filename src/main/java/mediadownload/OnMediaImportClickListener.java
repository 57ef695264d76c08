package mediadownload;

/**
 * What a screen does when the user taps its download bar's import.
 */
public interface OnMediaImportClickListener {
    void onImport();
}
