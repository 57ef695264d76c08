package app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.internal.measurement.c1_2;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.k2_2;
import com.dravelio.glasses.home.media.DispatchRunnable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import analytics.AppLogger;
import analytics.EventStorage;
import analytics.ExtrasBundle;
import analytics.MeasurementClient;
import analytics.MeasurementCore;
import analytics.MeasurementService;
import analytics.MeasurementUtils;
import analytics.PendingAction;
import app.device.MediaCleanupTracker;
import app.device.MediaImportSession;
import app.device.TransferOwner;
import app.log.AppLog;
import app.p2p.NetworkBinder;
import app.p2p.RecoveryListener;
import app.p2p.WifiP2pConnector;
import app.trace.TraceLog;
import runner.CallbackRunnable;

/**
 * Each constructor fixes kind, and every method casts the fields to that kind's types. A method
 * meant for another kind can fail with ClassCastException.
 */
public final class AiSessionReleaseGate implements RecoveryListener {
   // Field roles depend on kind: 1 media cleanup callback, 2 event record, 3 complex event params,
   // 4 translation start gate, any other value the cleanup executor.
   public Object primary;
   public Object secondary;
   public final Object payload;
   public long expiry;
   public final int kind;

   /**
    * Kind 2 holds an event record: name in primary, origin in secondary, params in payload and the
    * timestamp in expiry.
    */
   public AiSessionReleaseGate(long timestamp, Bundle params, String name, String origin) {
      this.kind = 2;
      this.primary = name;
      this.secondary = origin;
      this.payload = params;
      this.expiry = timestamp;
   }

   /**
    * Kind 3 keeps only the client. In mergeExtraParams, primary, secondary and expiry then cache
    * the last main event, its _eid and how many extra-param events are still expected.
    */
   public AiSessionReleaseGate(MeasurementClient client) {
      this.kind = 3;
      Objects.requireNonNull(client);
      this.payload = client;
   }

   /**
    * Kind 4 keeps a main-looper handler and the runnable it posts. Any other kind gets a
    * single-thread executor, an in-progress flag (primary) and an epoch counter starting at 0
    * (secondary).
    */
   public AiSessionReleaseGate(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.primary = new Handler(Looper.getMainLooper());
            this.payload = new CallbackRunnable(this, 25);
            return;
         default:
            ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
            this.primary = new AtomicBoolean(false);
            this.secondary = new AtomicLong(0L);
            this.payload = executor;
            this.expiry = 500L;
      }
   }

   /**
    * The session id is kept in expiry and checked against the session before any recovery result
    * is acted on.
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

   /**
    * Inverse of toRecord; builds a kind 2 gate.
    */
   public static AiSessionReleaseGate fromRecord(PendingAction record) {
      Bundle params = record.params.toBundle();
      long timestamp = record.timestamp;
      String origin = record.origin;
      return new AiSessionReleaseGate(timestamp, params, record.name, origin);
   }

   @Override
   public final void onRecoveryComplete(boolean success) {
      // Results for a session that is no longer the cleanup session with this id are dropped.
      // Otherwise finishCleanup runs after either outcome.
      if (MediaImportSession.isCleanupSession((MediaImportSession)this.payload, this.expiry)) {
         if (success) {
            NetworkBinder.clearRetainedConnection((WifiP2pConnector)this.primary);
            MediaCleanupTracker.resetFinalized();
         } else {
            // On failure the connection is kept and the failure is reported for the media download
            // owner.
            NetworkBinder.retainConnection((WifiP2pConnector)this.primary);
            MediaCleanupTracker.reportCleanupResult(
               TransferOwner.MEDIA_DOWNLOAD, ((MediaImportSession)this.payload).deviceAddress, false, "media local cleanup failed"
            );
         }

         ((MediaImportSession)this.payload).finishCleanup(this.expiry, (String)this.secondary);
      }
   }

   /**
    * Kind 4. Removes the posted payload and forgets the deferred start. With nothing pending, only
    * the log line is skipped.
    */
   public final void cancelPendingStart() {
      if ((DispatchRunnable)this.secondary != null) {
         TraceLog.d("AiSessionReleaseGate", "cancel pending translation start");
      }

      ((Handler)this.primary).removeCallbacks((Runnable)this.payload);
      this.secondary = null;
      this.expiry = 0L;
   }

   /**
    * Returns -1 while a cleanup runs. isCurrentEpoch never accepts -1, so admissions taken then
    * always fail.
    */
   public final long getCleanupEpoch() {
      long epoch = ((AtomicLong)this.secondary).get();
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

   /**
    * An epoch is current only when it equals the counter and no cleanup is in progress.
    */
   public final boolean isCurrentEpoch(long epoch) {
      if (epoch != -1L) {
         return !((AtomicBoolean)this.primary).get() && ((AtomicLong)this.secondary).get() == epoch;
      } else {
         return false;
      }
   }

   /**
    * Each true return adds one hold that the caller must unlock. A timeoutMs of 0 or less waits
    * until the epoch changes or the thread is interrupted.
    */
   public final boolean acquireLock(long epoch, long timeoutMs, String source, ReentrantLock lock) {
      // Already held by this thread, so one more hold is taken without the epoch check.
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
         // With no timeout the deadline is unused and only the epoch or an interrupt ends the
         // wait.
         long deadlineNanos = Long.MAX_VALUE;
         if (timeoutMs > 0L) {
            deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
         }

         logLockWait(epoch, timeoutMs, source, lock);

         // Waits in slices of at most 50 ms, so a started cleanup ends the wait within about one
         // slice. For example, timeoutMs 120 gives slices of 50, 50 and 20.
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
               // Restores the interrupt flag for callers further up.
               Thread.currentThread().interrupt();
               this.logLockUnavailable("interrupted", source, System.currentTimeMillis() - startMs, epoch, lock);
               return false;
            }
         }

         // Reached only when a cleanup started or the epoch moved during the wait.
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
    * Kind 4. A false condition does nothing, and any earlier pending start is dropped first. With
    * no AI chat running, the start runs now. Otherwise the chat is exited, the start is kept with
    * a 5000 ms elapsed-realtime expiry, and payload is posted after 200 ms.
    */
   public final void scheduleRelease(BooleanSupplier condition, Runnable action) {
      if (condition.getAsBoolean()) {
         DispatchRunnable pendingStart = new DispatchRunnable(23, condition, action);
         this.cancelPendingStart();
         if (!AiRuntime.controller.isChatInProgress()) {
            pendingStart.run();
         } else {
            this.secondary = pendingStart;
            this.expiry = SystemClock.elapsedRealtime() + 5000L;
            TraceLog.d("AiSessionReleaseGate", "stop ai session before translation start");
            AiSessionController.exitChat();
            ((Handler)this.primary).postDelayed((Runnable)this.payload, 200L);
         }
      }
   }

   /**
    * compareAndSet lets only one cleanup start while the flag is set. Bumping the epoch makes
    * every earlier admission stale, so lock waiters give up. If the submit is rejected the flag is
    * cleared again, but the epoch stays bumped.
    */
   public final boolean startErrorCleanup(Runnable task) {
      AtomicBoolean inProgress = (AtomicBoolean)this.primary;
      if (!inProgress.compareAndSet(false, true)) {
         AppLog.logMessage("ASR error cleanup ignored: already in progress");
         return false;
      } else {
         long epoch = ((AtomicLong)this.secondary).incrementAndGet();
         AppLog.logMessage("ASR error cleanup task submitted: epoch=" + epoch);

         try {
            ((ExecutorService)this.payload).execute(new DeferredTask(this, epoch, task));
            return true;
         } catch (RuntimeException e) {
            inProgress.set(false);
            AppLog.logTrace("ASR error cleanup submit failed: " + e.getClass().getSimpleName());
            return false;
         }
      }
   }

   /**
    * Checks the epoch again after locking, because a cleanup may have started meanwhile. On a
    * stale epoch the hold just taken is released and false is returned. Only waits that took time
    * are logged.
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

   // Joins the parameters of a complex event's main event into its "_ep" extra parameter events.
   public final d1_2 mergeExtraParams(d1_2 event, String appId) {
      String name = event.s();
      List params = event.p();
      MeasurementClient client = (MeasurementClient)this.payload;
      MeasurementCore core = client.core;
      core.getUtils();
      // Events without _eid are rebuilt with their own name and params.
      g1_2 eventIdParam = MeasurementUtils.findParam(event, "_eid");
      Long eventId = (Long)(eventIdParam == null ? null : MeasurementUtils.getValue(eventIdParam));
      if (eventId != null) {
         // An _ep event takes its name from _en and borrows the main event's params. Any other
         // event with _eid becomes the cached main event.
         boolean isExtraParams = name.equals("_ep");
         MeasurementService service = (MeasurementService)client.service;
         if (isExtraParams) {
            core.getUtils();
            g1_2 eventNameParam = MeasurementUtils.findParam(event, "_en");
            name = (String)(eventNameParam == null ? null : MeasurementUtils.getValue(eventNameParam));
            if (TextUtils.isEmpty(name)) {
               AppLogger logger = service.logger;
               MeasurementService.ensureInitialized(logger);
               logger.warning.logArg(eventId, "Extra parameter without an event name. eventId");
               return null;
            }

            MeasurementCore mainCore = client.core;
            // The cached main event is reused only when its _eid matches. Otherwise it is reloaded
            // from main_event_params.
            if ((d1_2)this.primary == null || (Long)this.secondary == null || eventId.longValue() != ((Long)this.secondary).longValue()) {
               EventStorage storage = core.storage;
               MeasurementCore.ensureInitialized(storage);
               MeasurementService storageService = (MeasurementService)storage.service;
               storage.checkThread();
               storage.checkInitialized();
               Cursor cursor = null;
               Pair pair = null;
               try {
                  cursor = storage.getDatabase()
                     .rawQuery("select main_event, children_to_process from main_event_params where app_id=? and event_id=?",
                        new String[]{appId, eventId.toString()});
                  if (!cursor.moveToFirst()) {
                     AppLogger logger = storageService.logger;
                     MeasurementService.ensureInitialized(logger);
                     logger.verbose.log("Main event not found");
                  } else {
                     byte[] blob = cursor.getBlob(0);
                     Long childrenToProcess = cursor.getLong(1);
                     try {
                        d1_2 mainEvent = (d1_2)((c1_2)MeasurementUtils.mergeFrom(d1_2.z(), blob)).f();
                        pair = Pair.create(mainEvent, childrenToProcess);
                     } catch (IOException e) {
                        AppLogger logger = storageService.logger;
                        MeasurementService.ensureInitialized(logger);
                        logger.error.logThreeArgs("Failed to merge main event. appId, eventId", AppLogger.wrapAppId(appId), eventId, e);
                     }
                  }
               } catch (SQLiteException e) {
                  AppLogger logger = storageService.logger;
                  MeasurementService.ensureInitialized(logger);
                  logger.error.logArg(e, "Error selecting main event");
               } finally {
                  if (cursor != null) {
                     cursor.close();
                  }
               }

               Object mainEvent;
               // A missing row, a query error or an unparsable blob all drop the extra-param
               // event.
               if (pair == null || (mainEvent = pair.first) == null) {
                  AppLogger logger = service.logger;
                  MeasurementService.ensureInitialized(logger);
                  logger.warning.logTwoArgs(name, "Extra parameter without existing main event. eventName, eventId", eventId);
                  return null;
               }

               this.primary = (d1_2)mainEvent;
               this.expiry = (Long)pair.second;
               mainCore.getUtils();
               this.secondary = (Long)MeasurementUtils.findParamValue((d1_2)this.primary, "_eid");
            }

            // Each _ep event uses one count. On the last one, all stored rows for the appId are
            // deleted; otherwise the lower count is saved. With _epc 3 the counts run 2, 1, then 0
            // and the rows are cleared.
            if (--this.expiry <= 0L) {
               EventStorage storage = mainCore.storage;
               MeasurementCore.ensureInitialized(storage);
               storage.checkThread();
               MeasurementService storageService = (MeasurementService)storage.service;
               AppLogger logger = storageService.logger;
               MeasurementService.ensureInitialized(logger);
               logger.verbose.logArg(appId, "Clearing complex main event info. appId");
               try {
                  storage.getDatabase().execSQL("delete from main_event_params where app_id=?", new String[]{appId});
               } catch (SQLiteException e) {
                  AppLogger errorLogger = storageService.logger;
                  MeasurementService.ensureInitialized(errorLogger);
                  errorLogger.error.logArg(e, "Error clearing complex main event");
               }
            } else {
               EventStorage storage = mainCore.storage;
               MeasurementCore.ensureInitialized(storage);
               storage.saveMainEvent(appId, eventId, this.expiry, (d1_2)this.primary);
            }

            ArrayList mergedParams = new ArrayList<>();
            for (g1_2 param : (List<g1_2>)((d1_2)this.primary).p()) {
               mainCore.getUtils();
               // Main params whose names the _ep event already has are skipped, so the _ep values
               // win. The main event's unique params come first in the list.
               if (MeasurementUtils.findParam(event, param.q()) == null) {
                  mergedParams.add(param);
               }
            }

            if (!mergedParams.isEmpty()) {
               mergedParams.addAll(params);
               params = mergedParams;
            } else {
               AppLogger logger = service.logger;
               MeasurementService.ensureInitialized(logger);
               logger.warning.logArg(name, "No unique parameters in main event. eventName");
            }
         } else {
            this.secondary = eventId;
            this.primary = event;
            core.getUtils();
            // _epc defaults to 0 when absent.
            Serializable defaultCount = 0L;
            g1_2 countParam = MeasurementUtils.findParam(event, "_epc");
            Serializable count;
            if (countParam == null) {
               count = null;
            } else {
               count = MeasurementUtils.getValue(countParam);
            }

            // A count of 0 or less is logged and not written to storage.
            if ((this.expiry = (Long)(count != null ? count : defaultCount)) <= 0L) {
               AppLogger logger = service.logger;
               MeasurementService.ensureInitialized(logger);
               logger.warning.logArg(name, "Complex event with zero extra param count. eventName");
            } else {
               EventStorage storage = core.storage;
               MeasurementCore.ensureInitialized(storage);
               storage.saveMainEvent(appId, eventId, this.expiry, event);
            }
         }
      }

      k2_2 builder = (c1_2)event.i();
      builder.b();
      ((d1_2)builder.b).F(name);
      builder.b();
      ((d1_2)builder.b).D();
      builder.b();
      ((d1_2)builder.b).C(params);
      return (d1_2)builder.f();
   }

   /**
    * Wraps a new Bundle copied from payload rather than payload itself.
    */
   public final PendingAction toRecord() {
      Bundle params = new Bundle((Bundle)this.payload);
      ExtrasBundle extras = new ExtrasBundle(params);
      String name = (String)this.primary;
      long timestamp = this.expiry;
      String origin = (String)this.secondary;
      return new PendingAction(name, extras, origin, timestamp);
   }

   @Override
   public String toString() {
      // Only kind 2 has its own text form.
      switch (this.kind) {
         case 2: {
            String params = ((Bundle)this.payload).toString();
            String origin = (String)this.secondary;
            String name = (String)this.primary;
            return "origin=" + origin + ",name=" + name + ",params=" + params;
         }
         default:
            return super.toString();
      }
   }
}
