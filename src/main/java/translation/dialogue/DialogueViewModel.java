/*
 * Dialogue screen view model whose only own behaviour is clearing its RxJava subscriptions when
 * its lifecycle owner is destroyed.
 */
package translation.dialogue;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

public class DialogueViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public final VersionedLiveData stateHolder = new VersionedLiveData<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        disposables.clear();
    }
}
