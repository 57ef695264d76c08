/*
 * Handles the pair failure confirmation timer for one bond session, with mode picking a tick or a
 * timer failure. A tick runs the confirmation only when the bond found for the current address is
 * this exact session. A failure fails the confirmation only when this session is still the store's
 * current bond. Both log the session's characteristic cast to String as the flow id, so the
 * session must come from the string constructor.
 */
package app.bluetooth.state;

import app.log.AppLog;
import app.reminder.StateNames;

public final class PairFailureCallback
  implements app.func.Callback
{
  // 0: confirmation timer tick, other: confirmation timer failure
  public final int mode;
  public final BtConnectionStateStore store;
  public final BondSession bond;
  
  public PairFailureCallback(BtConnectionStateStore store, BondSession bond, int mode)
  {
    this.mode = mode;
    this.store = store;
    this.bond = bond;
  }
  
  @Override
  public void accept(Object value)
  {
    switch (this.mode)
    {
    case 0: 
      BondSession found = this.store.findBond(BtConnectionStateStore.currentAddress());
      BondSession bond = this.bond;
      // On a stale tick failureTask is left as it is; it is cleared only right before the
      // confirmation runs.
      if (found != bond)
      {
        AppLog.logDebug("BtConnectionStateStore", "pair failure confirmation query skipped, flowId=" + (String)bond.characteristic + ", reason=STALE_CONTEXT");
        return;
      }
      this.store.failureTask = null;
      StateNames.logLongWithBuilder(new StringBuilder("pair failure confirmation query due, flowId=").append((String)bond.characteristic).append(", bleSessionId="), bond.sessionId, "BtConnectionStateStore");
      this.store.runBondConfirm(bond);
      return;
    default: 
      Throwable error = (Throwable)value;
      BondSession timerBond = this.bond;
      // The failure path checks currentBond, not findBond as the tick does, and it does not clear
      // failureTask.
      if (this.store.currentBond == timerBond)
      {
        AppLog.logInfo("BtConnectionStateStore", "pair failure confirmation timer failed, flowId=" + (String)timerBond.characteristic + ", error=" + error.getClass().getSimpleName());
        this.store.failPairConfirmation("timer_failed");
      }
      return;
    }
  }
}
