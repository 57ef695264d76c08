/*
 * Holds translation history state for a screen. historyLive publishes loaded history items, or
 * null after a failed load. disposables collects the Rx subscriptions that are all disposed when
 * the observed lifecycle reaches onDestroy.
 */
package translation2;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import app.live.VersionedLiveData;

import app.viewmodel2.SessionViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class TranslationHistoryViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final VersionedLiveData historyLive = new VersionedLiveData();
    
    public final CompositeDisposable disposables;
    
    public final ArrayList history;
    
    public TranslationHistoryViewModel() {
        this.disposables = new CompositeDisposable();
        this.history = new ArrayList<>();
    }
    
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // A disposed CompositeDisposable immediately disposes anything added to it later, so this
        // model's subscriptions cannot restart afterwards.
        disposables.dispose();
    }
}
