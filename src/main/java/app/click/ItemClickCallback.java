/*
 * Receives the position of a clicked item from a click listener.
 */
package app.click;

public interface ItemClickCallback {
    void onItemClicked(int position);
}
