/*
 * Gates AI work on a cleanup epoch and drives two release flows, chosen by kind. In the default
 * kind, an in-progress flag and an epoch counter guard a single-thread cleanup executor.
 * startErrorCleanup bumps the epoch, and acquireLock grants the AI resource lock only while the
 * caller's captured epoch is current and no cleanup runs. Kind 4 defers a translation start until
 * the AI chat exits, using a main-looper handler callback. Kind 1 finalizes one media import
 * cleanup as a recovery listener. Each method casts the Object fields for its own kind, so it must
 * only be called on an instance of that kind.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravelio.glasses.home.media.DispatchRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import app.device.MediaCleanupTracker;
import app.device.MediaImportSession;
import app.device.TransferOwner;
import app.log.AppLog;
import app.p2p.NetworkBinder;
import app.p2p.RecoveryListener;
import app.p2p.WifiP2pConnector;
import app.trace.TraceLog;
import runner.CallbackRunnable;

public final class AiSessionReleaseGate implements RecoveryListener {
   // Field roles depend on kind: 1 media cleanup callback, 2 event record, 3 complex event params,
   // 4 translation start gate, any other value the cleanup executor.
   public Object primary;
   public Object secondary;
   public final Object payload;
   public long expiry;
   public final int kind;

   /**
    * Kind 4 gets a handler and its follow-up callback, and leaves secondary empty until a start is
    * pending. Every other kind starts at epoch 0 with no cleanup running.
    */
   public AiSessionReleaseGate(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.primary = new Handler(Looper.getMainLooper());
            this.payload = new CallbackRunnable(this, 25);
            return;
         default:
            // With a single thread, cleanup tasks run one at a time in submission order.
            ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
            this.primary = new AtomicBoolean(false);
            this.secondary = new AtomicLong(0L);
            this.payload = executor;
            this.expiry = 500L;
      }
   }

   /**
    * Builds the kind-1 listener for one import session and the cleanup id it is checked against.
    */
   public AiSessionReleaseGate(MediaImportSession session, long sessionId, WifiP2pConnector connector, String detail) {
      this.kind = 1;
      this.payload = session;
      this.expiry = sessionId;
      this.primary = connector;
      this.secondary = detail;
   }

   public static void logLockWait(long epoch, long timeoutMs, String source, ReentrantLock lock) {
      AppLog.logMessage("AI resource lock wait started: source=" + source + ", thread=" + Thread.currentThread().getName() + ", epoch=" + epoch + ", timeoutMs=" + timeoutMs + ", lock=" + lock);
   }

   @Override
   public final void onRecoveryComplete(boolean success) {
      // The result is ignored unless isCleanupSession accepts this session and id, so a late
      // callback cannot finish a different cleanup.
      if (MediaImportSession.isCleanupSession((MediaImportSession)this.payload, this.expiry)) {
         // On success the retained connection is cleared and the tracker reset. On failure the
         // connection is kept and the failure is recorded for the media-download owner. Either
         // way, the cleanup is then finished with the stored id and detail.
         if (success) {
            NetworkBinder.clearRetainedConnection((WifiP2pConnector)this.primary);
            MediaCleanupTracker.resetFinalized();
         } else {
            NetworkBinder.retainConnection((WifiP2pConnector)this.primary);
            MediaCleanupTracker.record(
               TransferOwner.MEDIA_DOWNLOAD, ((MediaImportSession)this.payload).deviceAddress, false, "media local cleanup failed"
            );
         }

         ((MediaImportSession)this.payload).finishCleanup(this.expiry, (String)this.secondary);
      }
   }

   public final void cancelPendingStart() {
      // Logs only if a start was pending, but always removes the posted callback and clears both
      // the pending start and its deadline.
      if ((DispatchRunnable)this.secondary != null) {
         TraceLog.d("AiSessionReleaseGate", "cancel pending translation start");
      }

      ((Handler)this.primary).removeCallbacks((Runnable)this.payload);
      this.secondary = null;
      this.expiry = 0L;
   }

   public final long getCleanupEpoch() {
      long epoch = ((AtomicLong)this.secondary).get();
      // Returns -1 while a cleanup runs, and isCurrentEpoch never accepts -1, so work admitted at
      // that point is refused. Example: counter 3 and idle returns 3.
      return ((AtomicBoolean)this.primary).get() ? -1L : epoch;
   }

   /**
    * Returns false instead of throwing when the executor rejects the task, for example after
    * shutdown.
    */
   public final boolean submitCleanup(Runnable task) {
      boolean submitted;
      try {
         ((ExecutorService)this.payload).execute(task);
         submitted = true;
      } catch (RuntimeException e) {
         AppLog.logTrace("AI cleanup task submit failed: " + e.getClass().getSimpleName());
         submitted = false;
      }

      return submitted;
   }

   public final boolean isCurrentEpoch(long epoch) {
      // Example: the counter was 3 when work was admitted, and startErrorCleanup has moved it to
      // 4, so isCurrentEpoch(3) is false.
      if (epoch != -1L) {
         return !((AtomicBoolean)this.primary).get() && ((AtomicLong)this.secondary).get() == epoch;
      } else {
         return false;
      }
   }

   /**
    * A true result means the caller holds one more hold on the lock and must unlock it. False
    * means this call added no hold.
    */
   public final boolean acquireLock(long epoch, long timeoutMs, String source, ReentrantLock lock) {
      // Re-entry skips the epoch check and only adds a hold.
      if (lock.isHeldByCurrentThread()) {
         lock.lock();
         return true;
      } else if (!this.isCurrentEpoch(epoch)) {
         this.logLockUnavailable("cleanup_epoch_changed", source, 0L, epoch, lock);
         return false;
      } else if (lock.tryLock()) {
         return this.onLockAcquired(0L, epoch, source, lock);
      } else {
         long startMs = System.currentTimeMillis();
         // If timeoutMs is zero or negative, the deadline is never read, and the loop waits for as
         // long as the epoch stays current.
         long deadlineNanos = Long.MAX_VALUE;
         if (timeoutMs > 0L) {
            deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
         }

         logLockWait(epoch, timeoutMs, source, lock);

         // Waiting in slices of at most 50 ms lets an epoch bump end the wait within one slice.
         // Example: timeoutMs 120 waits 50, 50 and then 20 ms, and the next pass times out.
         while (this.isCurrentEpoch(epoch)) {
            long waitNanos = TimeUnit.MILLISECONDS.toNanos(50L);
            if (timeoutMs > 0L) {
               long remainingNanos = deadlineNanos - System.nanoTime();
               if (remainingNanos <= 0L) {
                  this.logLockUnavailable("timeout", source, System.currentTimeMillis() - startMs, epoch, lock);
                  return false;
               }

               waitNanos = Math.min(remainingNanos, waitNanos);
            }

            try {
               boolean acquired = lock.tryLock(waitNanos, TimeUnit.NANOSECONDS);
               if (acquired) {
                  return this.onLockAcquired(System.currentTimeMillis() - startMs, epoch, source, lock);
               }
            } catch (InterruptedException e) {
               // Restores the interrupt flag for the caller before giving up.
               Thread.currentThread().interrupt();
               this.logLockUnavailable("interrupted", source, System.currentTimeMillis() - startMs, epoch, lock);
               return false;
            }
         }

         // Reached when a cleanup started or the epoch moved during the wait.
         this.logLockUnavailable("cleanup_epoch_changed", source, System.currentTimeMillis() - startMs, epoch, lock);
         return false;
      }
   }

   public final void logLockUnavailable(String reason, String source, long elapsedMs, long admissionEpoch, ReentrantLock lock) {
      AppLog.logMessage(
         "AI resource lock unavailable: reason="
            + reason
            + ", source="
            + source
            + ", thread="
            + Thread.currentThread().getName()
            + ", elapsedMs="
            + elapsedMs
            + ", admissionEpoch="
            + admissionEpoch
            + ", cleanupEpoch="
            + ((AtomicLong)this.secondary).get()
            + ", cleanupInProgress="
            + ((AtomicBoolean)this.primary).get()
            + ", lock="
            + lock
      );
   }

   /**
    * Acts only on kind 4. If the condition is false, nothing is scheduled and any earlier pending
    * start is left untouched.
    */
   public final void scheduleRelease(BooleanSupplier condition, Runnable action) {
      if (condition.getAsBoolean()) {
         DispatchRunnable pendingStart = new DispatchRunnable(23, condition, action);
         // Cancels any earlier pending start, so only the newest one can run.
         this.cancelPendingStart();
         if (!AiRuntime.controller.isChatInProgress()) {
            pendingStart.run();
         } else {
            // While a chat is active, the start waits in secondary, with a deadline 5000 ms from
            // now on the elapsed-realtime clock.
            this.secondary = pendingStart;
            this.expiry = SystemClock.elapsedRealtime() + 5000L;
            TraceLog.d("AiSessionReleaseGate", "stop ai session before translation start");
            // Exits the chat first, then posts the kind-4 callback to run 200 ms later.
            AiSessionController.exitChat();
            ((Handler)this.primary).postDelayed((Runnable)this.payload, 200L);
         }
      }
   }

   public final boolean startErrorCleanup(Runnable task) {
      AtomicBoolean inProgress = (AtomicBoolean)this.primary;
      // compareAndSet lets only one cleanup run at a time, and a second request is refused rather
      // than queued.
      if (!inProgress.compareAndSet(false, true)) {
         AppLog.logMessage("ASR error cleanup ignored: already in progress");
         return false;
      } else {
         // Bumping the epoch invalidates every earlier admission, and waiters in acquireLock
         // notice within one slice. Example: 4 becomes 5.
         long epoch = ((AtomicLong)this.secondary).incrementAndGet();
         AppLog.logMessage("ASR error cleanup task submitted: epoch=" + epoch);

         try {
            ((ExecutorService)this.payload).execute(new DeferredTask(this, epoch, task));
            return true;
         } catch (RuntimeException e) {
            // Clears the flag so a later cleanup can start. The epoch stays bumped, so earlier
            // admissions remain invalid.
            inProgress.set(false);
            AppLog.logTrace("ASR error cleanup submit failed: " + e.getClass().getSimpleName());
            return false;
         }
      }
   }

   /**
    * Re-checks the epoch after the lock is won, because a cleanup may have started while this
    * thread waited. On a stale epoch it gives the lock back.
    */
   public final boolean onLockAcquired(long elapsedMs, long epoch, String source, ReentrantLock lock) {
      if (this.isCurrentEpoch(epoch)) {
         if (elapsedMs > 0L) {
            AppLog.logMessage(
               "AI resource lock acquired: source="
                  + source
                  + ", thread="
                  + Thread.currentThread().getName()
                  + ", elapsedMs="
                  + elapsedMs
                  + ", epoch="
                  + epoch
            );
         }

         return true;
      } else {
         lock.unlock();
         this.logLockUnavailable("cleanup_epoch_changed", source, elapsedMs, epoch, lock);
         return false;
      }
   }

}
