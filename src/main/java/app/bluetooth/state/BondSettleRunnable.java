/*
 * Runs delayed checks for a pending pair request after the local bond was cleared, with mode
 * picking either a settle check or a clear timeout. Both paths drop store.settleTask first and
 * ignore requests that are no longer current. The settle check compares the BLE session recorded
 * at clear time with the live one. A new connected session restarts the request and a lost session
 * parks it in phase 6. An unchanged, still connected session with a stable bond marks the bond
 * stable, sets phase 1 and completes the bond.
 */
package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.format.LogFormatter;
import app.reminder.StateNames;

public final class BondSettleRunnable
  implements io.reactivex.rxjava3.functions.Action
{
  // 0: local bond settle check, other: clear local bond timeout
  public final int mode;
  public final BtConnectionStateStore store;
  public final PairRequest request;
  
  public BondSettleRunnable(BtConnectionStateStore store, PairRequest request, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.request = request;
  }
  
  @Override
  public void run()
  {
    switch (this.mode)
    {
    case 0: 
      this.store.settleTask = null;
      PairRequest request = this.request;
      if (!this.store.isCurrentRequest(request)) {
        return;
      }
      // A session mismatch means the link changed since the clear; only a connected session with a
      // different id counts as new, and anything else just parks the request.
      if (!BleSessionHolder.manager.isSameSession(request.clearBleSessionId, request.address))
      {
        if ((BleSessionHolder.manager.isBleConnected()) && (BleSessionHolder.manager.currentSessionId() != request.clearBleSessionId))
        {
          this.store.restartRequest(request, "new_ble_session_before_settle_complete");
          return;
        }
        request.phase = 6;
        return;
      }
      // Repeats the current-request check and also needs a live BLE link before the bond is
      // judged.
      if ((!this.store.isCurrentRequest(request)) || (!BleSessionHolder.manager.isBleConnected())) {
        return;
      }
      // A bond that is not stable at this point came back after being cleared, which aborts the
      // request.
      if (!BtConnectionStateStore.isBondStable(request))
      {
        this.store.abortRequest(request, "local_bond_reappeared_during_settle");
        return;
      }
      LogFormatter.logPair("pair_local_bond_stable:same_ble_session_stable, address=", request.address);
      this.store.recordStable("local_bond_stable");
      this.store.markBondStable(request, "local_bond_stable");
      request.phase = 1;
      StringBuilder builder = new StringBuilder("pending pair local bond settle complete, requestId=").append(request.requestId).append(", address=").append(request.name).append(", reason=same_ble_session_stable, bleSessionId=").append(BleSessionHolder.manager.currentSessionId()).append(", clearBleSessionId=");
      StateNames.logLongWithBuilder(builder, request.clearBleSessionId, "BtConnectionStateStore");
      // With an unbond requested, finishWith runs with its own reason before completeBond;
      // otherwise only completeBond runs.
      if (request.unbondRequested)
      {
        this.store.finishWith("local_system_unbond_complete", false);
        this.store.completeBond();
        return;
      }
      this.store.completeBond();
      return;
    default: 
      this.store.settleTask = null;
      PairRequest timedOutRequest = this.request;
      // The timeout aborts only a request that is still current, still paired and not completed;
      // in any other state it lapses silently.
      if ((this.store.isCurrentRequest(timedOutRequest)) && (timedOutRequest.paired) && (!timedOutRequest.completed)) {
        this.store.abortRequest(timedOutRequest, "clear_local_bond_timeout");
      }
      return;
    }
  }
}
