/*
 * Handles each outcome of a long bond recovery query for one recovery context, with mode picking
 * the role: a device profile result, a query failure, a retry timer tick or a retry timer failure.
 * The result and failure paths first clear store.queryTask and use isCurrentRecovery to drop stale
 * contexts, so an older flow never acts on the current one. A failed query schedules a 3 s
 * main-thread timer. Two new instances of this class, in modes 2 and 3, handle its tick and its
 * error, and the timer observer is kept in queryTask so the store can cancel it. Each path that
 * stops working on the context calls releaseRecovery on it.
 */
package app.bluetooth.state;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.bt.BtProfileState;
import app.format.LogFormatter;
import app.log.AppLog;

import java.util.concurrent.TimeUnit;

public final class BondRecoveryCallback
  implements app.func.Callback
{
  // 0: query result, 1: query failure, 2: retry timer tick, other: retry timer failure
  public final int mode;
  public final BtConnectionStateStore store;
  public final BkPhotoParameter context;
  
  public BondRecoveryCallback(BtConnectionStateStore store, BkPhotoParameter context, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.context = context;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      BtProfileState deviceInfo = (BtProfileState)value;
      // The query has delivered, so the pending task handle is dropped before any early return.
      this.store.queryTask = null;
      BkPhotoParameter context = this.context;
      // A result for a context that is no longer current is only logged and released; nothing is
      // recorded.
      if (!this.store.isCurrentRecovery(context))
      {
        AppLog.logDebug("BtConnectionStateStore", "long bond recovery query result ignored, reason=STALE, flowId=" + context.flowId);
        this.store.releaseRecovery(context);
        return;
      }
      ProfileState profileState = BtConnectionStateStore.currentProfileState();
      int a2dpState = profileState.a2dpState;
      int hfpState = profileState.hfpState;
      // The local side comes from the store's current profile snapshot, and its hfpConnected flag
      // is what this path logs as localPaired.
      boolean localPaired = profileState.hfpConnected;
      // The result is terminal only when all four signals are off: the local flag and the device's
      // bt pairing, HFP and A2DP flags. Any single true value, for example the device still
      // reporting A2DP connected, falls through to the continue path below.
      if ((!localPaired) && (!deviceInfo.btPaired) && (!deviceInfo.hfpConnected) && (!deviceInfo.a2dpConnected))
      {
        StringBuilder builder = new StringBuilder("long bond recovery finish, result=TERMINAL_UNPAIRED, flowId=");
        builder.append(context.flowId);
        builder.append(", localPaired=");
        builder.append(localPaired);
        builder.append(", localHfp=");
        LogFormatter.appendInts(builder, hfpState, ", localA2dp=", a2dpState, ", deviceInfo=");
        AppLog.logDebug("BtConnectionStateStore", builder.append(deviceInfo).toString());
        // Only the terminal path records a reason; both paths store the device info before
        // releasing the context.
        this.store.recordReason("long_bond_none_terminal_unpaired");
        this.store.recordDeviceInfo(context, deviceInfo);
        this.store.releaseRecovery(context);
        return;
      }
      StringBuilder builder = new StringBuilder("long bond recovery continue, reason=PROFILE_STATE_INCONSISTENT, flowId=");
      builder.append(context.flowId);
      builder.append(", localPaired=");
      builder.append(localPaired);
      builder.append(", localHfp=");
      LogFormatter.appendInts(builder, hfpState, ", localA2dp=", a2dpState, ", deviceInfo=");
      AppLog.logDebug("BtConnectionStateStore", builder.append(deviceInfo).toString());
      this.store.recordDeviceInfo(context, deviceInfo);
      this.store.releaseRecovery(context);
      return;
    case 1: 
      Throwable error = (Throwable)value;
      this.store.queryTask = null;
      BkPhotoParameter failedContext = this.context;
      if (!this.store.isCurrentRecovery(failedContext))
      {
        this.store.releaseRecovery(failedContext);
        return;
      }
      String flowId = failedContext.flowId;
      // Attempts 0 and 1 get a retry, and attempt 2 or higher ends the recovery; the count itself
      // is not changed here.
      if (failedContext.attempt < 2)
      {
        // Cancels whatever query task is still held before the retry timer takes its place in
        // queryTask.
        this.store.cancelQuery();
        AppLog.logInfo("BtConnectionStateStore", "long bond recovery query retry scheduled, flowId=" + flowId + ", attempt=" + failedContext.attempt + ", retryDelayMs=3000, error=" + error);
        // observeOn makes the tick and error callbacks run on the Android main thread after the
        // 3000 ms delay.
        Observable timer = Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        BondRecoveryCallback onTick = new BondRecoveryCallback(this.store, failedContext, 2);
        BondRecoveryCallback onTimerError = new BondRecoveryCallback(this.store, failedContext, 3);
        Action onComplete = Functions.EMPTY_ACTION;
        // The empty completion action and empty subscription consumer leave the tick and error
        // modes of this class as the only code that does work.
        LambdaObserver observer = new LambdaObserver(onTick, onTimerError, onComplete, Functions.emptyConsumer());
        timer.subscribe(observer);
        // Stored after subscribe so that cancelQuery on the store can dispose the pending timer.
        this.store.queryTask = observer;
        return;
      }
      AppLog.logInfo("BtConnectionStateStore", new StringBuilder("long bond recovery finish, result=QUERY_FAILED, flowId=").append(flowId).append(", attempts=").append(failedContext.attempt).append(", error=").append(error).toString());
      // Out of retries, the code records the failure, releases the context and finishes the
      // recovery, in that order.
      this.store.failRecovery("query_failed");
      this.store.releaseRecovery(failedContext);
      this.store.finishRecovery();
      return;
    case 2: 
      // The timer fired, so its handle is dropped and the query runs again with the same context
      // and attempt value.
      this.store.queryTask = null;
      this.store.queryRecovery(this.context);
      return;
    default: 
      Throwable timerError = (Throwable)value;
      BkPhotoParameter timerContext = this.context;
      // A stale timer error is only released; for the current context the recovery fails with its
      // own reason and is finished.
      if (!this.store.isCurrentRecovery(timerContext))
      {
        this.store.releaseRecovery(timerContext);
        return;
      }
      AppLog.logInfo("BtConnectionStateStore", "long bond recovery query retry timer failed, flowId=" + timerContext.flowId + ", error=" + timerError);
      this.store.failRecovery("query_retry_timer_failed");
      this.store.releaseRecovery(timerContext);
      this.store.finishRecovery();
      return;
    }
  }
}
