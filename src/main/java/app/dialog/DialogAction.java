package app.dialog;

import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Session;

import ui.dialog.ClickHandler;
import app.func.Callback;
import app.func.Mapper;
import app.log.AppLog;
import com.dravelio.glasses.home.media.FileCheckCallable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observables.GroupedObservable;
import progress.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dialog button that only closes its dialog: the dialog dismisses itself once the button's
 * handler has run. kind tells the buttons apart (1 the cancel buttons, 2 the confirm ones). Kind 26
 * is the video normalizer's FFmpeg complete callback, which needs no work: the normalizer polls
 * the session's return code. As a callback, kind 21 takes the device config load's poll ticks (each
 * tick's work is its own step) and kind 22 logs the load's failure. Kind 6 is a photo enhancement's
 * progress listener, which the enhancers pass and nothing reads. Kind 16 is the home grouping's
 * collect step: each type group goes into the map under its type, with the entries it receives.
 * Kind 13 maps a batch of the home list's video paths to their durations.
 */
public final class DialogAction implements ClickHandler, FFmpegSessionCompleteCallback, Callback, ProgressListener, Mapper, BiConsumer {
    public final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void apply(Session session) {
    }

    /**
     * Kind 17: a batch's file list handed on as the files it holds (RxJava's flatMapIterable).
     * Kind 13: a batch of the home list's video paths to the reading of their durations, on IO.
     */
    @Override
    public Object apply(Object value) {
        if (kind == 13) {
            return Single.fromCallable(new FileCheckCallable((List) value, 0)).subscribeOn(Schedulers.io());
        }
        return value;
    }

    @Override
    public void accept(Object value) {
        if (kind == 22) {
            AppLog.logErrorWithThrowable("DeviceConfigViewModel", "loadDeviceConfig failed", (Throwable) value);
        }
    }

    /** Kind 16: a type group joins the map (RxJava's collectInto), subscribed at once so it fills. */
    @Override
    public void accept(Object map, Object value) {
        GroupedObservable group = (GroupedObservable) value;
        List entries = new ArrayList();
        ((Map) map).put(group.getKey(), entries);
        group.subscribe(entries::add);
    }
}
