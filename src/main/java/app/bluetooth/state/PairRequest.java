/*
 * Mutable state of one pending pair request, shared by the pair callbacks and the store, which
 * update its phase, session ids, connection stamp and task handles.
 */
package app.bluetooth.state;

import app.translation.config.BindingStatus;

public final class PairRequest
{
  public final String address;
  public final int attempts;
  public long bleSessionId;
  public boolean connected;
  /**
   * Stays 0 until the prepare result sets it; callbacks treat any value at or below 0 as unset.
   */
  public long connectedAt;
  public boolean hfpConnected;
  public boolean a2dpConnected;
  public boolean unbondRequested;
  public boolean paired;
  public boolean completed;
  public String lastError;
  public final String name;
  /**
   * Starts at 1; the callbacks move it to other values such as 2, 6 and 7.
   */
  public int phase = 1;
  public int retryCount;
  public final String requestId;
  /**
   * BLE session recorded at clear time, which the settle and poll callbacks compare with the live
   * session.
   */
  public long clearBleSessionId;
  public BindingStatus retryTask;
  public BindingStatus timeoutTask;
  public final long startedAt;
  public long deadline;
  public final String flowId;
  
  public PairRequest(int attempts, long startedAt, String requestId, String address, String name, String flowId)
  {
    // Starts as an empty string rather than null.
    this.lastError = "";
    this.requestId = requestId;
    this.address = address;
    this.name = name;
    this.attempts = attempts;
    this.startedAt = startedAt;
    this.flowId = flowId;
  }
}
