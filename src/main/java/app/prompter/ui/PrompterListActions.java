/*
 * Handles two list-screen events: onClick deletes every selected prompter record, and
 * onActivityResult passes the returned URI to openImportDraft. For records with a file stamp,
 * deletion first sends device-side deletes through TeleDeleteCoordinator while the glasses are
 * connected. It then deletes each local record from the database on the IO scheduler, observing
 * completion on the main thread. The records are removed from the shown list at once, without
 * waiting for the database. The selection set in contentState serves as scratch space during the
 * removal and is empty when the method returns.
 */
package app.prompter.ui;

import io.reactivex.rxjava3.exceptions.Exceptions;
import androidx.activity.result.ActivityResultCallback;

import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding3.ObservableArrayList;
import app.binding3.ObservableBoolean;
import app.binding.BleSessionHolder;

import app.lorromex.Span;

import app.db.dao.PrompterContentDeleteTask;
import app.db.dao.PrompterContentStore;

import app.transport2.ContentSelection;

import app.galroza.TeleDeleteCoordinator;

import app.log.AppLog;

import app.callback.IntCallbackTask;

import ui.dialog.ClickHandler;

import db.migrations.MigrationConstants;

import prompter.PrompterListVm;
import prompter.RecordFilter;
import prompter.DeleteLogAction;

import android.net.Uri;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class PrompterListActions implements ActivityResultCallback, ClickHandler {
    public final PrompterListActivity activity;

    public PrompterListActions(PrompterListActivity prompterListActivity) {
        this.activity = prompterListActivity;
    }

    @Override 
    public void onClick() {
        int i = PrompterListActivity.DEFAULT_VALUE;
        PrompterListActivity prompterListActivity = this.activity;
        // The connection is read once; when disconnected, no device deletes are queued and only
        // local records are removed.
        boolean isConnected = BleSessionHolder.manager.isConnected();
        ArrayList arrayList = new ArrayList();
        ArrayList list = (ObservableArrayList) prompterListActivity.viewModel.contentState.items;
        int size = list.size();
        // Selected records are collected in list order as Span pairs of record id (start) and file
        // stamp (end); null items and unselected ids are skipped.
        for (int i2 = 0; i2 < size; i2++) {
            PrompterContent prompterContent = (PrompterContent) list.get(i2);
            if (prompterContent != null && ((HashSet) prompterListActivity.viewModel.contentState.selectedIds).contains(Integer.valueOf(prompterContent.id))) {
                arrayList.add(new Span(prompterContent.id, prompterContent.getFileStampId()));
            }
        }
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        int size2 = arrayList.size();
        for (int i3 = 0; i3 < size2; i3++) {
            Span span = (Span) arrayList.get(i3);
            // Ids of 0 or below are dropped entirely, and a stamp counts only with a positive id.
            // For example, selected ids 3 (stamp 120) and 5 (stamp 0) while connected give device
            // stamps [120] and local ids [3, 5].
            if (span != null) {
                int i4 = span.start;
                if (i4 > 0) {
                    arrayList3.add(Integer.valueOf(i4));
                    if (isConnected && span.end > 0) {
                        arrayList2.add(Integer.valueOf(span.end));
                    }
                }
            }
        }
        // Taken before any removal, this decides at the end whether selection mode is closed.
        boolean isEmpty = arrayList3.isEmpty();
        List unmodifiableList = Collections.unmodifiableList(new ArrayList(arrayList2));
        List unmodifiableList2 = Collections.unmodifiableList(new ArrayList(arrayList3));
        // Remove the files from the glasses before the local records
        Iterator it = unmodifiableList.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            if (num != null && num.intValue() > 0) {
                // Each device delete result is only logged, and a send that returns false does not
                // stop the local delete.
                boolean executeDeleteFromApp = TeleDeleteCoordinator.INSTANCE.executeDeleteFromApp(num);
                AppLog.logDebug("PrompterListActivity", "deleteSelected: device first, stampId=" + num + ", sent=" + executeDeleteFromApp);
            }
        }
        if (!unmodifiableList2.isEmpty()) {
            PrompterListVm prompterListVm = prompterListActivity.viewModel;
            prompterListVm.getClass();
            if (!unmodifiableList2.isEmpty()) {
                Iterator it2 = unmodifiableList2.iterator();
                while (it2.hasNext()) {
                    int intValue2 = ((Integer) it2.next()).intValue();
                    PrompterContentStore contentStore = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getContentStore();
                    contentStore.getClass();
                    PrompterContentDeleteTask prompterContentDeleteTask = new PrompterContentDeleteTask(contentStore, intValue2);
                    // Each record gets its own Completable running the delete on the IO scheduler.
                    // Per RxJava's constructor order, the first observer argument is the error
                    // consumer and the second the completion action, and both run on the main
                    // thread.
                    Completable subscribeOn = io.reactivex.rxjava3.core.Completable.fromCallable(prompterContentDeleteTask).subscribeOn(Schedulers.io());
                    Scheduler mainThread = AndroidSchedulers.mainThread();
                    DeleteLogAction deleteLogAction = new DeleteLogAction(intValue2);
                    IntCallbackTask intCallbackTask = new IntCallbackTask(intValue2, 7);
                    CallbackCompletableObserver callbackObserver = new CallbackCompletableObserver(intCallbackTask, deleteLogAction);
                    // A NullPointerException passes straight through. Any other non-fatal
                    // throwable is reported to RxJavaPlugins and rethrown wrapped in a
                    // NullPointerException.
                    try {
                        subscribeOn.observeOn(mainThread).subscribe(callbackObserver);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable th) {
                        Exceptions.throwIfFatal(th);
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(th);
                        NullPointerException nullPointerException = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        nullPointerException.initCause(th);
                        throw nullPointerException;
                    }
                    // Each observer joins the view model's disposables so it can be disposed
                    // together with the others.
                    prompterListVm.disposables.add(callbackObserver);
                }
                // The selection is refilled with exactly the ids being deleted and handed to the
                // RecordFilter used by removeIf, then cleared again.
                final ContentSelection contentSelection = prompterListVm.contentState;
                ((HashSet) contentSelection.selectedIds).clear();
                Iterator it3 = unmodifiableList2.iterator();
                while (it3.hasNext()) {
                    Integer num2 = (Integer) it3.next();
                    if (num2 != null) {
                        ((HashSet) contentSelection.selectedIds).add(num2);
                    }
                }
                ((ObservableArrayList) contentSelection.items).removeIf(new RecordFilter(contentSelection, 0));
                ((HashSet) contentSelection.selectedIds).clear();
                // The empty flag follows the remaining items, and when nothing is left, selection
                // mode is switched off as well.
                boolean isEmpty2 = ((ObservableArrayList) contentSelection.items).isEmpty();
                ((ObservableBoolean) contentSelection.empty).set(isEmpty2);
                contentSelection.refresh();
                if (((ObservableArrayList) contentSelection.items).isEmpty()) {
                    ((ObservableBoolean) contentSelection.selectionMode).set(false);
                    ((HashSet) contentSelection.selectedIds).clear();
                    contentSelection.refresh();
                }
                ((HashSet) contentSelection.selectedIds).clear();
                prompterListVm.loadingState.setValue(Boolean.TRUE);
            }
        }
        // When no record had a positive id, nothing was deleted and selection mode stays as it
        // was.
        if (isEmpty) {
            return;
        }
        final ContentSelection contentSelection2 = prompterListActivity.viewModel.contentState;
        ((ObservableBoolean) contentSelection2.selectionMode).set(false);
        ((HashSet) contentSelection2.selectedIds).clear();
        contentSelection2.refresh();
        // The adapter is updated separately, so both the view model and the adapter leave
        // selection mode.
        prompterListActivity.adapter.setSelectionMode(false);
    }

    @Override 
    public void onActivityResult(Object obj) {
        int i = PrompterListActivity.DEFAULT_VALUE;
        // The result value is cast to Uri and handed over as is, null included.
        this.activity.openImportDraft((Uri) obj);
    }
}
