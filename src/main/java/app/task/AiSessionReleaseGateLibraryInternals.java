/*
 * Holds one of two things in the same untyped fields, chosen by kind. Kind 2 is an event record
 * made of a name, an origin, a parameter Bundle and a timestamp; toRecord and toString read it
 * that way. Kind 3 wraps a MeasurementClient and uses the other fields as a one-entry cache of a
 * complex event's main event, its "_eid" id and how many "_ep" children are still expected.
 * mergeExtraParams keeps that cache and the main_event_params table in step, so that each child
 * event gets the main event's parameters.
 */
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
 * Library code that R8 merged into {@link AiSessionReleaseGate}: play-services-measurement's event
 * record (kind 2, with its parcel round trip and text form) and its complex-event extra-parameter
 * merger (kind 3). play-services-measurement holds them; nothing in the app calls them, so this
 * file stays out of the build (build/excluded.txt).
 */
final class AiSessionReleaseGateLibraryInternals {
   /**
    * Kind 2: the event name. Kind 3: the cached main event, or null until one is seen or loaded.
    */
   Object primary;
   /**
    * Kind 2: the origin. Kind 3: the "_eid" of the cached main event, which is compared with each
    * child's id.
    */
   Object secondary;
   Object payload;
   /**
    * Kind 2: the timestamp. Kind 3: the count of children still to process, decremented once per
    * "_ep" child.
    */
   long expiry;
   int kind;

   AiSessionReleaseGateLibraryInternals(long timestamp, Bundle params, String name, String origin) {
      this.kind = 2;
      this.primary = name;
      this.secondary = origin;
      this.payload = params;
      this.expiry = timestamp;
   }

   /**
    * Only this constructor makes the merger; a null client throws at once rather than on the first
    * merge.
    */
   AiSessionReleaseGateLibraryInternals(MeasurementClient client) {
      this.kind = 3;
      Objects.requireNonNull(client);
      this.payload = client;
   }

   /**
    * Builds an AiSessionReleaseGate, not this class, passing the record's fields in the order
    * timestamp, params, name, origin.
    */
   public static AiSessionReleaseGate fromRecord(PendingAction record) {
      Bundle params = record.params.toBundle();
      long timestamp = record.timestamp;
      String origin = record.origin;
      return new AiSessionReleaseGate(timestamp, params, record.name, origin);
   }

   // Joins the parameters of a complex event's main event into its "_ep" extra parameter events.
   public final d1_2 mergeExtraParams(d1_2 event, String appId) {
      String name = event.s();
      List params = event.p();
      MeasurementClient client = (MeasurementClient)this.payload;
      MeasurementCore core = client.core;
      core.getUtils();
      g1_2 eventIdParam = MeasurementUtils.findParam(event, "_eid");
      // An event with no "_eid" skips all the merging and is rebuilt with its own name and
      // parameters.
      Long eventId = (Long)(eventIdParam == null ? null : MeasurementUtils.getValue(eventIdParam));
      if (eventId != null) {
         boolean isExtraParams = name.equals("_ep");
         MeasurementService service = (MeasurementService)client.service;
         if (isExtraParams) {
            core.getUtils();
            g1_2 eventNameParam = MeasurementUtils.findParam(event, "_en");
            name = (String)(eventNameParam == null ? null : MeasurementUtils.getValue(eventNameParam));
            // A child event has no name of its own, so its "_en" value becomes the result's name;
            // without one the child is dropped by returning null.
            if (TextUtils.isEmpty(name)) {
               AppLogger logger = service.logger;
               MeasurementService.ensureInitialized(logger);
               logger.warning.logArg(eventId, "Extra parameter without an event name. eventId");
               return null;
            }

            MeasurementCore mainCore = client.core;
            // The table is read only on a cache miss. For example, if the cache holds id 7 and a
            // child with id 9 arrives, the main event is loaded again.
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
                  // No stored row leaves pair null, so the check below logs a warning and drops
                  // the child.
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
                  // The cursor is closed on every path, including after a SQLiteException.
                  if (cursor != null) {
                     cursor.close();
                  }
               }

               Object mainEvent;
               if (pair == null || (mainEvent = pair.first) == null) {
                  AppLogger logger = service.logger;
                  MeasurementService.ensureInitialized(logger);
                  logger.warning.logTwoArgs(name, "Extra parameter without existing main event. eventName, eventId", eventId);
                  return null;
               }

               this.primary = (d1_2)mainEvent;
               // The cache takes the stored children_to_process, and its id is read back from the
               // main event itself, so later children with the same id hit the cache.
               this.expiry = (Long)pair.second;
               mainCore.getUtils();
               this.secondary = (Long)MeasurementUtils.findParamValue((d1_2)this.primary, "_eid");
            }

            // The count is decremented before the test. With a count of 3, the first two children
            // store 2 and then 1, and the third reaches 0 and deletes every main_event_params row
            // for appId, not just this event's row.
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
               // The reduced count is written back so that the remaining children can still be
               // merged after the cache is lost.
               storage.saveMainEvent(appId, eventId, this.expiry, (d1_2)this.primary);
            }

            ArrayList mergedParams = new ArrayList<>();
            for (g1_2 param : (List<g1_2>)((d1_2)this.primary).p()) {
               mainCore.getUtils();
               // Only main-event parameters with no match on the child are taken, so a value set
               // on the child takes precedence.
               if (MeasurementUtils.findParam(event, param.q()) == null) {
                  mergedParams.add(param);
               }
            }

            // Main-event parameters come first, then all of the child's own. For example, main [a,
            // b] and child [b, c] give [a, b, c].
            if (!mergedParams.isEmpty()) {
               mergedParams.addAll(params);
               params = mergedParams;
            } else {
               AppLogger logger = service.logger;
               MeasurementService.ensureInitialized(logger);
               logger.warning.logArg(name, "No unique parameters in main event. eventName");
            }
         } else {
            // A main event (any name other than "_ep") replaces the cache even when it expects no
            // children.
            this.secondary = eventId;
            this.primary = event;
            core.getUtils();
            Serializable defaultCount = 0L;
            g1_2 countParam = MeasurementUtils.findParam(event, "_epc");
            Serializable count;
            if (countParam == null) {
               count = null;
            } else {
               count = MeasurementUtils.getValue(countParam);
            }

            // A missing "_epc" counts as 0. A count of zero or less is only logged and nothing is
            // stored, so its children will later miss in the table.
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

      // Returns a rebuilt copy of the event that carries the name and parameter list worked out
      // above.
      k2_2 builder = (c1_2)event.i();
      builder.b();
      ((d1_2)builder.b).F(name);
      builder.b();
      ((d1_2)builder.b).D();
      builder.b();
      ((d1_2)builder.b).C(params);
      return (d1_2)builder.f();
   }

   public final PendingAction toRecord() {
      // The parameters are copied into a new Bundle, so the record does not share the Bundle held
      // in payload.
      Bundle params = new Bundle((Bundle)this.payload);
      ExtrasBundle extras = new ExtrasBundle(params);
      String name = (String)this.primary;
      long timestamp = this.expiry;
      String origin = (String)this.secondary;
      return new PendingAction(name, extras, origin, timestamp);
   }

   @Override
   public String toString() {
      // Only kind 2 has a text form; any other kind falls back to Object's default.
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
