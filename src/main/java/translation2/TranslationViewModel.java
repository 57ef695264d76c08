/*
 * Minimal translation screen model. liveData carries values for observers, and disposables holds
 * Rx subscriptions that are all disposed when the observed lifecycle is destroyed.
 */
package translation2;

import app.live.VersionedLiveData;

import app.viewmodel2.SessionViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class TranslationViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final VersionedLiveData liveData = new VersionedLiveData();
    
    public final CompositeDisposable disposables = new CompositeDisposable();
    
    public TranslationViewModel() {
    
    }
    
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // Only the subscriptions end here; liveData is left holding whatever it last had.
        disposables.dispose();
    }
}
