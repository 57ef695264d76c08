/*
 * Holds one shared NavSearchResultReceiver, created when the class is first loaded.
 */
package app.nav.callbacks;

public abstract class SearchResultHolder {
    public static final NavSearchResultReceiver searchResultReceiver = new NavSearchResultReceiver();
}
