/*
 * Turns navigation session-control messages into LiveData updates. A Confirm action posts its
 * request text to destinationConfirmed, Start posts true to startRequested, and Stop posts true to
 * stopRequested. Any other action is only logged. Each message posts to at most one of the three
 * values.
 */
package app.nav.callbacks;

import android.text.TextUtils;

import app.live.VersionedLiveData;
import app.log.AppLog;

import com.dravelio.glasses.conn.listener.CRPNavSessionCtrlListener;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;

public final class NavSessionCtrlReceiver implements CRPNavSessionCtrlListener {
    public final VersionedLiveData destinationConfirmed = new VersionedLiveData();
    public final VersionedLiveData startRequested = new VersionedLiveData();
    public final VersionedLiveData stopRequested = new VersionedLiveData();

    @Override
    public final void onNavSessionCtrl(NavSessionCtrl navSessionCtrl) {
        AppLog.logInfoDefault("navSessionCtrl === " + navSessionCtrl);
        NavSessionCtrl.NavAction action = navSessionCtrl.getAction();
        if (action == NavSessionCtrl.NavAction.Confirm) {
            String requestText = navSessionCtrl.getRequestText();
            AppLog.logInfoDefault("navSessionCtrl, receive confirmed destination = " + requestText);
            // A Confirm with empty or null text is logged but not posted, so observers never
            // receive an empty destination.
            if (!TextUtils.isEmpty(requestText)) {
                destinationConfirmed.postValue(requestText);
            }

            return;
        } else if (action == NavSessionCtrl.NavAction.Start) {
            AppLog.logInfoDefault("navSessionCtrl, firmware requested start navigation");
            // The posted value is always true; the update itself is the signal.
            startRequested.postValue(true);
            return;
        } else if (action == NavSessionCtrl.NavAction.Stop) {
            AppLog.logInfoDefault("navSessionCtrl, firmware requested stop navigation");
            stopRequested.postValue(true);
            return;
        }
    }
}
