/*
 * Handles timer events for a pending pair request while the local bond clear is polled, with mode
 * picking a request timeout, a poll tick or a poll failure. The tick compares the BLE session
 * recorded at clear time with the live one and stops polling once they differ. It then either
 * restarts the request on a new connected session or parks it in phase 6.
 */
package app.bluetooth.state;

import android.text.TextUtils;

import app.binding.BleSessionHolder;

public final class ClearBondPollCallback
  implements app.func.Callback
{
  // 0: request timeout, 1: clear bond poll tick, other: poll failure
  public final int mode;
  public final BtConnectionStateStore store;
  public final PairRequest request;
  
  public ClearBondPollCallback(BtConnectionStateStore store, PairRequest request, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.request = request;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      PairRequest current = this.store.currentRequest;
      // Matched by requestId rather than by identity, so a timeout finishes the current request
      // only when it carries the same id; a null current request is ignored.
      if ((current != null) && (TextUtils.equals(this.request.requestId, current.requestId))) {
        this.store.finishWith("request_timeout", true);
      }
      return;
    case 1: 
      BtConnectionStateStore store = this.store;
      PairRequest request = this.request;
      if (!store.isCurrentRequest(request)) {
        return;
      }
      // An unchanged session leaves polling running and does nothing on this tick.
      if (!BleSessionHolder.manager.isSameSession(request.clearBleSessionId, request.address))
      {
        store.stopPolling();
        if ((BleSessionHolder.manager.isBleConnected()) && (BleSessionHolder.manager.currentSessionId() != request.clearBleSessionId))
        {
          store.restartRequest(request, "new_ble_session_observed");
          return;
        }
        request.phase = 6;
      }
      return;
    default: 
      // Aborts this request directly, with no current-request check.
      this.store.abortRequest(this.request, "clear_local_bond_poll_failed");
      return;
    }
  }
}
