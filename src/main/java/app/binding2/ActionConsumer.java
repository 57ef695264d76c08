/*
 * Acts on each accepted item according to the kind fixed at construction. Kind 0 posts a Runnable
 * to the main thread with zero delay, kind 1 clears a media item's selection, and kinds 2 and 3
 * set or clear a history session's selection. Any other kind throws. The item is cast without a
 * check, so it must match the kind.
 */
package app.binding2;

import app.enhance.StateNames;
import app.mainhandler.MainThread;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;
import com.dravelio.glasses.bean.MediaItem;

import java.util.function.Consumer;

/**
 * Consumer whose action is selected by {@code kind}: post a runnable, or update the
 * selection of a media item or history session.
 */
public final class ActionConsumer implements Consumer {

    public final int kind;

    public ActionConsumer(int type) {
        kind = type;
    }

    @Override
    public void accept(Object item) {
        switch (kind) {
            case 0:
                Runnable cmd = (Runnable) item;
                MainThread.postDelayed(cmd, 0L);
                break;
            case 1:
                MediaItem tagged = (MediaItem) item;
                tagged.setSelected(false);
                break;
            case 2:
                SimultaneousHistorySession image = (SimultaneousHistorySession) item;
                image.setSelected(true);
                break;
            case 3:
                image = (SimultaneousHistorySession) item;
                image.setSelected(false);
                break;
            case 4:
                // Kind 4 has no action of its own and fails the same way as an unknown kind.
                throw StateNames.newClassCastException(item);
            default:
                throw StateNames.newClassCastException(item);
        }
    }
}
