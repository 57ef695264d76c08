/*
 * Verifies that the device cleared its bond after a pair prepare, with mode picking a device
 * profile result, a query failure or a delayed retry tick. Both query paths drop
 * store.deviceClearTask, ignore stale requests and wait 10 s after request.connectedAt before
 * judging, rescheduling through scheduleRetryDelay with the same attempt. After the wait, a
 * cleared bond settles the request, attempts below 2 retry with the next attempt number, and a
 * last attempt finishes the request with a reason. Retry ticks hand back to advanceRequest with
 * the stored attempt.
 */
package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.bt.BtProfileState;
import app.log.AppLog;

public final class DeviceBondClearCallback
  implements app.func.Callback
{
  // 0: device profile result, 1: query failure, other: delayed retry tick
  public final int mode;
  public final BtConnectionStateStore store;
  public final PairRequest request;
  public final int attempt;
  
  public DeviceBondClearCallback(BtConnectionStateStore store, PairRequest request, int attempt, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.request = request;
    this.attempt = attempt;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      BtProfileState deviceInfo = (BtProfileState)value;
      this.store.deviceClearTask = null;
      PairRequest request = this.request;
      if (!this.store.isCurrentRequest(request)) {
        return;
      }
      // Device flags are mapped to state codes, 2 when connected and 0 otherwise, for the settle
      // listener.
      int hfpState;
      if (deviceInfo.hfpConnected) {
        hfpState = 2;
      } else {
        hfpState = 0;
      }
      boolean a2dpConnected = deviceInfo.a2dpConnected;
      int a2dpState;
      if (a2dpConnected) {
        a2dpState = 2;
      } else {
        a2dpState = 0;
      }
      // Phase 2 is set before any wait or retry, so a delayed request already shows it.
      this.store.setPhase(2);
      boolean btPaired = deviceInfo.btPaired;
      ProfileSnapshot settleListener = this.store.createSettleListener(hfpState, a2dpState, btPaired, false);
      boolean sameSession = BleSessionHolder.manager.isSameSession(request.bleSessionId, request.address);
      boolean hfpConnected = deviceInfo.hfpConnected;
      // Cleared means the device reports no bond, no HFP and no A2DP.
      boolean cleared = (!btPaired) && (!hfpConnected) && (!a2dpConnected);
      long connectedAt = request.connectedAt;
      long now = System.currentTimeMillis();
      // wait at least 10 s after the prepare ack unless a new session already shows a cleared bond
      long delay;
      // The wait is skipped for a new BLE session that already shows a cleared bond, or when no
      // connect time is recorded. Example: a connectedAt 4000 ms ago gives 10000 - 4000 = 6000 ms
      // of delay, and 12000 ms ago gives max(0, -2000) = 0. A connectedAt in the future clamps
      // elapsed time to 0 and waits the full 10000 ms.
      if (((!sameSession) && (cleared)) || (connectedAt <= 0L)) {
        delay = 0L;
      } else {
        delay = Math.max(0L, 10000L - Math.max(0L, now - connectedAt));
      }
      int attempt = this.attempt;
      // The retry keeps the same attempt, so waiting never uses up an attempt.
      if (delay > 0L)
      {
        this.store.scheduleRetryDelay(request, attempt, delay);
        return;
      }
      if (cleared)
      {
        AppLog.logDebug("BtConnectionStateStore", new StringBuilder("pending pair device bond clear settled, requestId=").append(request.requestId).append(", newBleSession=").append(!sameSession).append(", address=").append(request.name).toString());
        this.store.onSettled(settleListener);
        return;
      }
      // Attempt 1 retries as 2; attempt 2 or higher stops here.
      if (attempt < 2)
      {
        this.store.retryClear(request, attempt + 1);
        return;
      }
      String reason;
      // When the bond and the profiles are both still present, the remaining bond is the reason
      // reported.
      if (btPaired) {
        reason = "device_bond_still_present_after_clear";
      } else {
        reason = "device_profiles_still_connected_after_clear";
      }
      AppLog.logInfo("BtConnectionStateStore", "pending pair device bond clear not settled, requestId=" + request.requestId + ", btPaired=" + btPaired + ", hfpConnected=" + hfpConnected + ", a2dpConnected=" + a2dpConnected + ", address=" + request.name);
      this.store.finishWith(reason, false);
      return;
    case 1: 
      this.store.deviceClearTask = null;
      PairRequest failedRequest = this.request;
      if (!this.store.isCurrentRequest(failedRequest)) {
        return;
      }
      // Without a BLE link the request parks in phase 7 instead of retrying.
      if (!BleSessionHolder.manager.isBleConnected())
      {
        failedRequest.phase = 7;
        return;
      }
      BleSessionHolder.manager.isSameSession(failedRequest.bleSessionId, failedRequest.address);
      long failedConnectedAt = failedRequest.connectedAt;
      long failedNow = System.currentTimeMillis();
      long retryDelay;
      // Unlike the result path, a failure never skips the wait for a new session; only a missing
      // connect time skips it.
      if (failedConnectedAt <= 0L) {
        retryDelay = 0L;
      } else {
        retryDelay = Math.max(0L, 10000L - Math.max(0L, failedNow - failedConnectedAt));
      }
      int failedAttempt = this.attempt;
      if (retryDelay > 0L)
      {
        this.store.scheduleRetryDelay(failedRequest, failedAttempt, retryDelay);
        return;
      }
      if (failedAttempt < 2)
      {
        this.store.retryClear(failedRequest, failedAttempt + 1);
        return;
      }
      this.store.finishWith("clear_device_bond_verify_failed", false);
      return;
    // Mode 2 and every other value do the same thing: resume the request with the stored attempt.
    case 2: 
      this.store.advanceRequest(this.request, this.attempt);
      return;
    default: 
      this.store.advanceRequest(this.request, this.attempt);
      return;
    }
  }
}
