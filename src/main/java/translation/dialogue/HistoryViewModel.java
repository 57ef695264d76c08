/*
 * Dialogue history view model that holds the loaded list for observers. It also collects the ids
 * of selected sessions and clears its RxJava subscriptions when its lifecycle owner is destroyed.
 */
package translation.dialogue;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final CompositeDisposable disposables;
    /**
     * Null after a failed load, and an empty list when there is no history.
     */
    public final VersionedLiveData<List<DialogueSessionRecordItem>> stateLiveData;
    /**
     * Filled by SelectionConsumer kind 0 with the ids of selected items.
     */
    public final ArrayList<Long> selectedIds;

    public HistoryViewModel() {
        stateLiveData = new VersionedLiveData<>();
        disposables = new CompositeDisposable();
        selectedIds = new ArrayList<>();
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        disposables.clear();
    }
}
