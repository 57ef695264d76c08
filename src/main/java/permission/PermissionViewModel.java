/*
 * View model tied to a session that also observes a lifecycle. It exposes two fixed groups of
 * permission names, for call features and for SMS, a versioned live data, and a disposable
 * container that is emptied when the observed owner is destroyed.
 */
package permission;

import app.viewmodel2.SessionViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.live.VersionedLiveData;

public class PermissionViewModel extends SessionViewModel implements DefaultLifecycleObserver {
    public static final String[] callPermissions = {
            "android.permission.READ_CALL_LOG",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ANSWER_PHONE_CALLS"
    };
    public static final String[] smsPermissions = {
            "android.permission.READ_SMS",
            "android.permission.READ_CONTACTS"
    };
    public final VersionedLiveData permissionHelper = new VersionedLiveData();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void onDestroy(LifecycleOwner source) {
        // CompositeDisposable.clear disposes the current subscriptions but leaves the container
        // usable for new ones.
        this.disposables.clear();
    }
}
