package app.input;

/** A touch event as ResultDispatcher kind 7 passes it to its TouchListener; nothing reads it. */
public final class TouchEvent {
}
