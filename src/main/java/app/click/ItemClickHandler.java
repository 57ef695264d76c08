package app.click;

/**
 * Receives the id of a clicked control (the player binding's callbacks, posted through
 * CallbackRunnable kind 13).
 */
public interface ItemClickHandler {
    void onItemClick(int id);
}
