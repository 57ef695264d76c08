/*
 * Reacts to conversion-task reports for the records held by a RecordManager, matching tasks to
 * records by target path. When state is 0 and the converted file exists, an AudioFileReadTask
 * reads the file on an IO thread, and RecordConsumer kind 1 merges the result on the main thread;
 * ActionDispatcher(2) logs any error. State 3 removes every record with that path, and state 2
 * marks matching unready records with convert state 2. All other cases change nothing.
 */
package app.audio.record;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;



import android.text.TextUtils;

import app.audio.convert.ConvertTask;
import app.audio.convert.ConvertTaskCallback;
import app.recording.playback.AudioFileReadTask;

import com.dravelio.glasses.audio.recording.bean.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RecordEventHandler implements ConvertTaskCallback {
    public final RecordManager recordManager;

    public RecordEventHandler(RecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public final void onTaskReady(ConvertTask convertTask) {
        RecordManager rm = recordManager;
        if (convertTask == null) {
            return;
        }

        // The task's path is its target, the path the records are keyed by.
        String targetPath = convertTask.targetPath;
        // A task with no target path cannot be matched to a record, so it is ignored.
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }

        int status = convertTask.state;
        if (status == 0) {
            File outputFile = convertTask.convertedFile;
            if (outputFile != null && outputFile.exists()) {
                AudioFileReadTask audioFileReadTask = new AudioFileReadTask(rm, outputFile);
                Observable callableSource = Observable.fromCallable(audioFileReadTask);
                // The observer is handed to addDisposable so the manager holds the subscription.
                rm.addDisposable((LambdaObserver) callableSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordConsumer(rm, 1), new ActionDispatcher(2), Functions.EMPTY_ACTION));
                return;
            }
        }

        // State 0 without an existing output file reaches neither branch below, so it changes
        // nothing.
        boolean needRefresh;
        if (status == 3) {
            List<Record> oldList = (List<Record>) rm.records.getValue();
            if (oldList == null) {
                oldList = Collections.emptyList();
            }

            ArrayList<Record> newList = new ArrayList<>(oldList);
            needRefresh = false;
            // Walking backwards lets remove(i) drop each match without skipping the next element,
            // so [A(/x), B(/x)] loses both entries.
            for (int i = newList.size() - 1; i >= 0; i--) {
                Record record = newList.get(i);
                if (TextUtils.equals(record.getTargetPath(), targetPath)) {
                    newList.remove(i);
                    needRefresh = true;
                }
            }

            // The list is published only when something was removed.
            if (needRefresh) {
                rm.updateRecordList(newList);
            }
        } else if (status == 2) {
            List<Record> oldList = (List<Record>) rm.records.getValue();
            if (oldList == null) {
                oldList = Collections.emptyList();
            }

            ArrayList<Record> newList = new ArrayList<>(oldList);
            needRefresh = false;
            Iterator<Record> iterator = newList.iterator();

            // The inner do-while skips ready records, and the loop ends only through the return
            // once the iterator runs out.
            while (true) {
                Record record;
                do {
                    if (!iterator.hasNext()) {
                        if (needRefresh) {
                            rm.updateRecordList(newList);
                        }
                        return;
                    }

                    record = iterator.next();
                } while (record.isReady());

                if (TextUtils.equals(record.getTargetPath(), targetPath)) {
                    // The copy holds the same Record objects, so this change is visible through
                    // the old list too; setting the state only when it differs keeps repeat
                    // reports from republishing.
                    if (record.getConvertState() != 2) {
                        record.setConvertState(2);
                        needRefresh = true;
                    }
                }
            }
        }
    }
}
