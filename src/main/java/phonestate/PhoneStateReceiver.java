/*
 * Counts lifecycle-bound instances in a shared static set to drive one shared call-state tracker:
 * the first registration starts tracking, and the removal that empties the set cancels any pending
 * check and unregisters the telephony listener. Static helpers read the call state straight from
 * TelephonyManager, subscribe to the tracker's live data, or resync only while some instance is
 * registered. Registration pairs onStart with onDestroy, not onStop.
 */
package phonestate;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import app.calls.CallStateTracker;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.tasks.CheckConnectedTask;
import app.util4.ImageBackupUtils;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PhoneStateReceiver implements DefaultLifecycleObserver {
    /**
     * Weak keys let an instance that is garbage collected drop out of the count. The set is not
     * synchronized by itself, so each access in this class locks on it.
     */
    public static final Set<PhoneStateReceiver> observers = Collections.newSetFromMap(new WeakHashMap<>());
    public static final CallStateTracker tracker = new CallStateTracker();

    public static void syncCallState() {
        tracker.syncState(ImageBackupUtils.appContext.getApplicationContext());
    }

    /**
     * Queries TelephonyManager directly rather than the tracker. A missing READ_PHONE_STATE, a
     * missing manager or a SecurityException all give false, so false can mean unknown as well as
     * idle. Any state other than 0 (idle) counts, so ringing counts as being in a call.
     */
    public static boolean isInPhoneCall() {
        Context appContext = ImageBackupUtils.appContext.getApplicationContext();
        if (appContext == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            AppLog.logTrace("PhoneStateReceiver isInPhoneCall ignored, missing READ_PHONE_STATE");
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
        if (telephonyManager == null) {
            AppLog.logTrace("PhoneStateReceiver isInPhoneCall ignored, TelephonyManager is null");
            return false;
        }
        try {
            int callState = telephonyManager.getCallState();
            boolean inCall = callState != 0;
            AppLog.logMessage("PhoneStateReceiver isInPhoneCall state=" + callState + ", inCall=" + inCall);
            return inCall;
        } catch (SecurityException e) {
            AppLog.logTrace("PhoneStateReceiver isInPhoneCall SecurityException: " + e.getMessage());
            return false;
        }
    }

    /**
     * After registering, the current value is pushed to the observer at once if one exists, even
     * when the owner is not yet started.
     */
    public static void observeState(LifecycleOwner owner, Observer observer) {
        VersionedLiveData liveData = tracker.liveData;
        liveData.observe(owner, observer);
        Boolean currentValue = (Boolean) liveData.getValue();
        if (currentValue != null) {
            observer.onChanged(currentValue);
        }
    }

    /**
     * Reads emptiness under the lock and syncs after releasing it; with no registered instance
     * nothing is queried.
     */
    public static void resyncIfObserved() {
        boolean active;
        Set<PhoneStateReceiver> set = observers;
        synchronized (set) {
            active = !set.isEmpty();
        }
        if (active) {
            syncCallState();
        }
    }

    // Registers this observer; the first one starts call state tracking
    @Override
    public void onStart(LifecycleOwner owner) {
        boolean firstObserver;
        Set<PhoneStateReceiver> set = observers;
        synchronized (set) {
            firstObserver = set.isEmpty();
            set.add(this);
        }
        if (firstObserver) {
            tracker.startTracking(ImageBackupUtils.appContext.getApplicationContext());
        }
    }

    // Unregisters this observer; the last one stops call state tracking
    @Override
    public void onDestroy(LifecycleOwner owner) {
        boolean noObservers;
        Set<PhoneStateReceiver> set = observers;
        synchronized (set) {
            set.remove(this);
            noObservers = set.isEmpty();
        }
        if (noObservers) {
            Context appContext = ImageBackupUtils.appContext.getApplicationContext();
            // Cancels any scheduled connection check even when no listener is registered.
            tracker.handler.removeCallbacks((CheckConnectedTask) tracker.pendingCheck);
            // The listening flag ends false on every exit: a missing manager, success, or a failed
            // unregister. Android 12 and later unregister the TelephonyCallback, and older
            // versions call listen with 0 to stop the legacy listener.
            if (tracker.listening) {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
                if (telephonyManager == null) {
                    tracker.listening = false;
                    return;
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        telephonyManager.unregisterTelephonyCallback((PhoneStateCallback) tracker.telephonyCallback);
                    } else {
                        telephonyManager.listen((LegacyPhoneStateListener) tracker.phoneStateListener, 0);
                    }
                } catch (RuntimeException e) {
                    AppLog.logTrace("PhoneStateReceiver unregisterCallStateListener error: " + e.getMessage());
                } finally {
                    tracker.listening = false;
                }
            }
        }
    }
}
