/*
 * Deletes the record open in the playback screen off the main thread. onClick builds an Observable
 * whose source is a new task for the same controller. subscribe runs on the IO scheduler: it
 * deletes the record through the player manager, removes its database row when an MD5 key exists,
 * and emits TRUE. ActionCallback kind 0 receives that value on the main thread.
 */
package app.recording.playback;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import app.firmware.ota.ImageFileChecker;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackController;

import db.migrations.MigrationConstants;
import ui.dialog.ClickHandler;

public final class RecordDeleteTask implements ClickHandler, ObservableOnSubscribe {
    public final PlaybackController owner;

    public RecordDeleteTask(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        PlaybackController controller = this.owner;
        // With no record loaded, the click does nothing.
        if (controller.activity.record == null) {
            return;
        }

        // Observable.create only uses the ObservableOnSubscribe side, so a fresh instance for the
        // same controller serves as the source.
        RecordDeleteTask task = new RecordDeleteTask(controller);
        Observable.create(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActionCallback(controller, 0));
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        PlayRecordActivity activity = this.owner.activity;
        String path;
        if (activity.record.isReady()) {
            // The record's transcription row is keyed by the file's MD5, read before the file goes.
            path = ImageFileChecker.computeMd5(activity.record.getFilePath());
        } else {
            // A record that is not ready gets an empty key, which skips the database step below.
            path = "";
        }
        Record record = activity.record;
        activity.playerManager.deleteRecord(record);
        if (!TextUtils.isEmpty(path)) {
            AppDatabase db = (AppDatabase) MigrationConstants.DEFAULT_SPEC.database;
            db.getRecordDao().executeStatement(path);
        }
        // Observable.create sends an exception thrown above to onError, so TRUE is emitted only
        // after both deletions returned normally.
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }
}
