/*
 * Reacts to timers for one recovery attempt, with mode picking an expiry tick, an expiry timer
 * failure or a profile transition check. The expiry paths hand the attempt to expireRecovery with
 * a reason. The transition check runs only for the store's current attempt while it is connected
 * and not expired, over a live BLE link and for the current device address. It completes the
 * recovery once a profile is connected, and ends it and completes the bond when both profiles are
 * verified as disconnected. Otherwise it schedules another wait.
 */
package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import app.text.StringUtils;

import android.text.TextUtils;

public final class ExpiryCallback
  implements app.func.Callback
{
  // 0: expiry timer, 1: expiry timer failure, other: profile transition check
  public final int mode;
  public final BtConnectionStateStore store;
  public final RecoveryAttempt recovery;
  
  public ExpiryCallback(BtConnectionStateStore store, RecoveryAttempt recovery, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.recovery = recovery;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      this.store.expireRecovery(this.recovery, "EXPIRED");
      return;
    case 1: 
      Throwable error = (Throwable)value;
      // Example: a timer error with message x gives the reason EXPIRY_TIMER_FAILED:x, and a null
      // message appends null.
      String reason = "EXPIRY_TIMER_FAILED:" + error.getMessage();
      this.store.expireRecovery(this.recovery, reason);
      return;
    default: 
      // The handle is dropped even when the checks below fail, and in that case no further wait is
      // scheduled.
      this.store.expiryTask = null;
      // Compared by identity, so an equal but distinct attempt object does not pass.
      if (this.store.currentRecovery == this.recovery)
      {
        RecoveryAttempt recovery = this.recovery;
        if ((recovery.connected) && (!recovery.expired) && (BleSessionHolder.manager.isBleConnected()))
        {
          String address = BtConnectionStateStore.currentAddress();
          if (TextUtils.equals(recovery.id, address))
          {
            ProfileState state = BtConnectionStateStore.currentProfileState();
            if (ProfileState.isConnected(state))
            {
              this.store.completeRecovery(recovery, state, "PROFILE_CONNECTED_AFTER_TRANSITION");
              return;
            }
            // Both states must be verified and 0; an unverified 0 counts as still in transition
            // and falls through to the wait below.
            if ((state.hfpVerified) && (state.a2dpVerified) && (state.hfpState == 0) && (state.a2dpState == 0))
            {
              this.store.endRecovery(recovery, "profile_transition_disconnected");
              this.store.completeBond();
              return;
            }
            StringBuilder builder = new StringBuilder("factory reset recovery wait profile transition, recoveryId=");
            StringUtils.appendStringAndInt(builder, recovery.recoveryId, ", hfpState=", state.hfpState, ", hfpVerified=");
            AppLog.logDebug("BtConnectionStateStore", builder.append(state.hfpVerified).append(", a2dpState=").append(state.a2dpState).append(", a2dpVerified=").append(state.a2dpVerified).toString());
            this.store.scheduleRecoveryWait(recovery);
            return;
          }
        }
      }
      return;
    }
  }
}
