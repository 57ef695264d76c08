/*
 * Selected rows are split from the rest in one pass on the clicking thread. Their ids are then
 * deleted on the io scheduler, and only after that succeeds does the main thread publish the rest
 * and leave edit mode. On failure only a log line is written, so the list and edit mode stay as
 * they were.
 */
package app.callback;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.log.AppLog;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;

import db.migrations.MigrationConstants;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ui.dialog.ClickHandler;

/**
 * Kind 27: the translation history's delete confirmation. The selected sessions are deleted (their
 * chunks go with them, by the foreign key) in one transaction off the main thread; then the list
 * shows the rest and the page leaves edit mode.
 */
public final class FragmentCallback implements ClickHandler {
    public final TranslationHistoryFragment fragment;
    public final int kind;

    public FragmentCallback(TranslationHistoryFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        List items = fragment.adapter.getItems();
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList remaining = new ArrayList();
        for (Object item : items) {
            TranslationSessionRecordItem record = (TranslationSessionRecordItem) item;
            // Boolean.TRUE.equals treats a null selection as not selected.
            if (Boolean.TRUE.equals(record.isSelect.mValue)) {
                ids.add((Long) record.sessionId.mValue);
            } else {
                remaining.add(record);
            }
        }
        Completable.fromAction(() -> {
            // The writable database comes from the Room database's open helper, and each id is
            // bound as an argument rather than joined into the SQL text.
            SupportSQLiteDatabase db = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getOpenHelper().getWritableDatabase();
            db.beginTransaction();
            // Without setTransactionSuccessful, endTransaction rolls back every delete in this
            // batch.
            try {
                for (Long id : ids) {
                    db.execSQL("DELETE FROM TranslationSessionRecord WHERE id = ?", new Object[] {id});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            // remaining was built at click time, so the list shows the rows as they were then,
            // minus the deleted ones.
            fragment.dataViewModel.historyLive.setValue(remaining);
            fragment.setEditMode(false);
        }, error -> AppLog.logTrace("delete translation history failed: " + error.getMessage()));
    }
}
