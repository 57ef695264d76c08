/*
 * Handles the result of a pair prepare request for one pending pair request and its binding flow,
 * with mode 0 for success and any other mode for failure. Both paths drop store.prepareTask and
 * act only when the request is still current in the store and the device's flow is still current
 * in SharedPools.POOL; otherwise the event is logged as stale. A success, or any failure not
 * judged real, marks the request connected, stamps connectedAt once, drops its timeoutTask and
 * finishes the flow. It then moves on to bond verification with advanceRequest at attempt 1, or
 * parks the request in phase 7 if BLE is down.
 */
package app.bluetooth.state;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;

import java.util.concurrent.TimeoutException;

public final class PairPrepareCallback
  implements app.func.Callback
{
  // 0 handles the prepare success, any other value the prepare failure
  public final int mode;
  public final BtConnectionStateStore store;
  public final PairRequest request;
  public final BindingStatus device;
  
  public PairPrepareCallback(BtConnectionStateStore store, PairRequest request, BindingStatus device, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.request = request;
    this.device = device;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      this.store.prepareTask = null;
      PairRequest request = this.request;
      if ((this.store.isCurrentRequest(request)) && (SharedPools.POOL.isCurrentFlow(this.device)))
      {
        request.connected = true;
        // Only the first stamp is kept; the device bond clear check waits 10 s from this time.
        if (request.connectedAt <= 0L) {
          request.connectedAt = System.currentTimeMillis();
        }
        request.timeoutTask = null;
        // The flow is finished before the BLE check, so a disconnected link still closes it.
        SharedPools.POOL.finishFlow(this.device, "PAIR_PREPARE_ACK");
        if (!BleSessionHolder.manager.isBleConnected())
        {
          request.phase = 7;
          return;
        }
        this.store.advanceRequest(request, 1);
        return;
      }
      SharedPools.POOL.logStaleEvent(this.device, "pair_prepare_clear_success");
      return;
    default: 
      Throwable error = (Throwable)value;
      this.store.prepareTask = null;
      PairRequest failedRequest = this.request;
      if ((this.store.isCurrentRequest(failedRequest)) && (SharedPools.POOL.isCurrentFlow(this.device)))
      {
        // a non-timeout failure within the same BLE session is a real failure
        if ((!(error instanceof TimeoutException)) && (BleSessionHolder.manager.isBleConnected()) && (failedRequest.bleSessionId == BleSessionHolder.manager.currentSessionId()))
        {
          // A real failure fails the flow and finishes the request with a reason instead of
          // verifying.
          SharedPools.POOL.failFlow(this.device, "pair_prepare:" + error.getMessage());
          this.store.finishWith("clear_device_bond_failed", false);
          return;
        }
        failedRequest.connected = true;
        if (failedRequest.connectedAt <= 0L) {
          failedRequest.connectedAt = System.currentTimeMillis();
        }
        failedRequest.timeoutTask = null;
        SharedPools.POOL.finishFlow(this.device, "PAIR_PREPARE_RESULT_UNCERTAIN");
        AppLog.logInfo("BtConnectionStateStore", "pending pair clear device bond result uncertain, action=verify, requestId=" + failedRequest.requestId + ", bleConnected=" + BleSessionHolder.manager.isBleConnected() + ", error=" + error);
        if (!BleSessionHolder.manager.isBleConnected())
        {
          failedRequest.phase = 7;
          return;
        }
        this.store.advanceRequest(failedRequest, 1);
        return;
      }
      SharedPools.POOL.logStaleEvent(this.device, "pair_prepare_clear_failure");
      return;
    }
  }
}
