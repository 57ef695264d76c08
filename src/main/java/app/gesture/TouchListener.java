package app.gesture;

import app.input.TouchEvent;

/** Receives the touch events that ResultDispatcher kind 7 hands on. */
public interface TouchListener {
    void onTouch(TouchEvent event);
}
