package app.calls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.live.VersionedLiveData;
import app.log.AppLog;
import phonestate.LegacyPhoneStateListener;
import phonestate.PhoneStateCallback;

/**
 * Follows the phone's call state and publishes whether a call is going on in {@link #liveData}.
 * It listens through a TelephonyCallback on API 31 and above and a PhoneStateListener below.
 */
public final class CallStateTracker {
    public final VersionedLiveData liveData = new VersionedLiveData();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** A connection check queued on handler, if any; removed when tracking stops. */
    public Object pendingCheck;
    public boolean listening;
    public Object telephonyCallback;
    public Object phoneStateListener;
    /** The last value handed to postValue, which may not have reached liveData yet. */
    private volatile Boolean postedInCall;

    /** Reads the current call state once; without READ_PHONE_STATE nothing changes. */
    public void syncState(Context context) {
        TelephonyManager telephonyManager = telephonyManager(context);
        if (telephonyManager == null) {
            return;
        }
        try {
            onCallStateChanged(telephonyManager.getCallState());
        } catch (SecurityException e) {
            AppLog.logTrace("CallStateTracker syncState SecurityException: " + e.getMessage());
        }
    }

    /** Starts listening for call state changes, once, and reads the current state. */
    public void startTracking(Context context) {
        if (listening) {
            return;
        }
        TelephonyManager telephonyManager = telephonyManager(context);
        if (telephonyManager == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PhoneStateCallback callback = new PhoneStateCallback(this);
                telephonyCallback = callback;
                telephonyManager.registerTelephonyCallback(ContextCompat.getMainExecutor(context), callback);
            } else {
                LegacyPhoneStateListener listener = new LegacyPhoneStateListener(this);
                phoneStateListener = listener;
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            listening = true;
        } catch (RuntimeException e) {
            AppLog.logTrace("CallStateTracker startTracking error: " + e.getMessage());
            return;
        }
        syncState(context);
    }

    /** Any state other than CALL_STATE_IDLE counts as a call. */
    public void onCallStateChanged(int state) {
        Boolean inCall = state != TelephonyManager.CALL_STATE_IDLE;
        if (!inCall.equals(postedInCall)) {
            postedInCall = inCall;
            liveData.postValue(inCall);
        }
    }

    private static TelephonyManager telephonyManager(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            AppLog.logTrace("CallStateTracker ignored, missing READ_PHONE_STATE");
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
