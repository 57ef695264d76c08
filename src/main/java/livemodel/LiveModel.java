package livemodel;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import live.LiveSession;

/**
 * The live connect screen's model: the start request (its subscriptions, the live URL and token it
 * returns) and the live state, which the glasses report once the start packet reaches them.
 */
public class LiveModel extends ViewModel implements DefaultLifecycleObserver {
    public final CompositeDisposable disposables = new CompositeDisposable();
    // Integer: the device connection state
    public final MutableLiveData connectState = new MutableLiveData();
    // StaLiveState.LiveState
    public final MutableLiveData startState = new MutableLiveData();
    public final MutableLiveData liveUrl = new MutableLiveData();
    public final MutableLiveData liveToken = new MutableLiveData();

    @Override
    public void onCreate(LifecycleOwner owner) {
        LiveSession.instance.status.observe(owner, startState::setValue);
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
