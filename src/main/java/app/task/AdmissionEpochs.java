/*
 * Holds admission flags and the current session and cleanup epochs; each check compares a caller's
 * captured epoch with the current one.
 */
package app.task;

public final class AdmissionEpochs {
   public boolean stopped;
   public boolean active;
   public long cleanupEpoch;
   public long sessionEpoch;

   public final boolean isSessionEpoch(long epoch) {
      return this.sessionEpoch == epoch;
   }

   public final boolean isCleanupEpoch(long epoch) {
      return this.cleanupEpoch == epoch;
   }
}
