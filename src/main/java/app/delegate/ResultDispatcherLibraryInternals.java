package app.delegate;

import app.db.dao.AudioConvertCallback;
import app.db.dao.ZipAudioHolder;
import app.frames.FrameSource;
import app.response.Response;
import app.response.ResponseDispatcher;
import app.stream.BitReader;

/**
 * Library code that R8 merged into {@link ResultDispatcher}: media3's caption user-data consumer
 * (an SEI or user-data payload handed to one or all of a reader's track outputs), served by
 * media3-extractor; only left-out library internals create it, so this file stays out of the build
 * (build/excluded.txt).
 */
public final class ResultDispatcherLibraryInternals {
    public final int type;
    public final Object target;

    public ResultDispatcherLibraryInternals(Object target, int type) { this.type = type; this.target = target; }

    /**
     * Types 1 and 23 dispatch to a single response. Every other type dispatches to all responses
     * held by a ZipAudioHolder.
     */
    public void dispatchFrame(long time,BitReader reader){switch(type){case 1:ResponseDispatcher.dispatchSingle(time,reader,((FrameSource)target).responses);return;case 23:ResponseDispatcher.dispatchSingle(time,reader,(Response[])((AudioConvertCallback)target).second);return;default:ResponseDispatcher.dispatchAll(time,reader,(Response[])((ZipAudioHolder)target).primary);return;}}
}
