package app.recording.playback;

import android.util.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackStateHolder;

import java.io.File;

/**
 * Only b acts. For every kind it casts the value to File and passes it with the controller's
 * activity to F. Completion and subscription are ignored; an error is logged and shown with F's
 * share-failed toast.
 */
public final class FileLoadCallback implements Observer {
    public final int kind;
    public final PlaybackStateHolder holder;

    private final void onFailure(Throwable error) {
    }

    private final void onFailureLog(Throwable error) {
    }

    private final void onNextDisposable(Disposable disposable) {
    }

    private final void onSubscribe() {
    }

    private final void onSubscribeDisposable(Disposable disposable) {
    }

    public FileLoadCallback(PlaybackStateHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onNext(Object value) {
        switch (this.kind) {
            case 0:
                // The emitted value must be a File, or a ClassCastException is thrown.
                File file = (File) value;
                com.bumptech.glide.MediaExportHelpers.sharePdf(this.holder.owner.activity, file);
                return;
            default:
                File otherFile = (File) value;
                com.bumptech.glide.MediaExportHelpers.sharePdf(this.holder.owner.activity, otherFile);
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onError(Throwable error) {
        Log.e("FileLoadCallback", "File load failed", error);
        // With no file, F shows its share-failed toast.
        com.bumptech.glide.MediaExportHelpers.sharePdf(this.holder.owner.activity, null);
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
