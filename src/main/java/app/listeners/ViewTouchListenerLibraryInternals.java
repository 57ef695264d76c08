package app.listeners;

import app.voice.VoiceRecordTimer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Library code that R8 merged into {@link ViewTouchListener}: the touch on material's dropdown menu
 * text field (DropdownMenuEndIconDelegate, kind 6: a release within 300 ms of the last one is not
 * a new tap), served by material; nothing in the app creates this kind, so this file stays out of
 * the build (build/excluded.txt).
 */
public final class ViewTouchListenerLibraryInternals implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListenerLibraryInternals(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 6: {
                VoiceRecordTimer timer = (VoiceRecordTimer) this.target;
                if (event.getAction() == 1) {
                    // A release more than 300 ms after the previous one is not a repeated tap.
                    long elapsed = System.currentTimeMillis() - timer.lastTapTime;
                    // A negative gap means the wall clock moved backwards, so it also resets the
                    // repeat flag.
                    if (elapsed < 0L || elapsed > 300L) {
                        timer.doubleTap = false;
                    }
                    // handleTap reads doubleTap as set just above, and the flag is then left true
                    // for the next release.
                    timer.handleTap();
                    timer.doubleTap = true;
                    timer.lastTapTime = System.currentTimeMillis();
                    return false;
                }
                return false;
            }
        }
        return false;
    }
}
