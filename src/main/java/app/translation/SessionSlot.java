package app.translation;

/**
 * The listener a translation client tells of each state its session enters.
 */
public interface SessionSlot {
    void dispatch(int state);
}
