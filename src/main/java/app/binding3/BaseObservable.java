/*
 * Keeps property-change callbacks in a CallbackRegistry made on first registration and forwards
 * each notification to them as onPropertyChanged(sender, fieldId). Removal and both notify methods
 * return at once while no callback has ever been added.
 */
package app.binding3;

import androidx.databinding.Observable;
import androidx.databinding.CallbackRegistry;

/** An Observable that keeps its callbacks and tells them of changed properties. */
public class BaseObservable implements Observable {
    /**
     * One stateless notifier is shared by every instance; it only maps the registry's arguments
     * onto the callback.
     */
    private static final CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void> NOTIFIER =
            new CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(Observable.OnPropertyChangedCallback callback, Observable sender,
                        int fieldId, Void unused) {
                    callback.onPropertyChanged(sender, fieldId);
                }
            };
    private transient CallbackRegistry<Observable.OnPropertyChangedCallback, Observable, Void> mPropertyCallbacks;

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        // The lock guards only the lazy creation, so two threads adding at once still share one
        // registry; the add itself runs outside the lock.
        synchronized (this) {
            if (mPropertyCallbacks == null) {
                mPropertyCallbacks = new CallbackRegistry<>(NOTIFIER);
            }
        }
        mPropertyCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (mPropertyCallbacks == null) {
                return;
            }
        }
        mPropertyCallbacks.remove(callback);
    }

    /** Tells every callback that all properties changed. */
    public void notifyChange() {
        synchronized (this) {
            if (mPropertyCallbacks == null) {
                return;
            }
        }
        // notifyPropertyChanged(0) sends exactly the same notification as this method.
        mPropertyCallbacks.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            if (mPropertyCallbacks == null) {
                return;
            }
        }
        mPropertyCallbacks.notifyCallbacks(this, fieldId, null);
    }
}
