package app.bluetooth.state;

public final class RecoveryAttempt
{
  public final long createdAt;
  public final long deadline;
  public boolean expired;
  public long expiresAt;
  public final String id;
  public String lastState = "";
  public final String recoveryId;
  public long startTime;
  public int retryCount;
  public boolean verified;
  public boolean connected;
  public boolean destructiveRepair;
  /** The BLE session the attempt was recorded in; a later session makes its delayed confirmation refresh. */
  public long sessionId;
  
  public RecoveryAttempt(String id, long createdAt, long deadline, String recoveryId)
  {
    this.id = id;
    this.recoveryId = recoveryId;
    this.createdAt = createdAt;
    this.deadline = deadline;
    // Expiry is fixed at 120000 ms after createdAt, separate from deadline; created at 1000 it
    // expires at 121000.
    this.expiresAt = (createdAt + 120000L);
  }
}
