/*
 * Backs java.lang.reflect.Proxy listeners by routing each call, by method name, to a target chosen
 * by type. For types 0 and 1, the proxy answers equals, hashCode and toString by identity and
 * hands listening events to the target's main handler as tasks. Type 2 forwards a Bluetooth
 * enabled state to the main thread. Type 3 validates a device reminder trigger and then, depending
 * on the device protocol, starts either a single pending reminder decision or a query for all the
 * given timestamps. All other calls return null.
 */
package ai.assistant;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.bt.MainThreadRunner;

import app.callback.IndexedCallback;
import app.callback.TaskRunner;

import app.db.dao.MemoryReminderHandler;
import gallalin.GallaLinListenerManager;
import app.db.dao.TaggedDelegate;

import app.dispatch.TaskDispatcher;

import app.playback.CallbackRunnable;

import app.reminder.DeadlineRunnable;
import app.reminder.ManagerHolder;
import app.reminder.SyncHolder;

import app.task.PendingReminder;

import android.os.Handler;
import android.os.SystemClock;


import com.dravelio.glasses.conn.protos.GallaLinReminderList;

import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;


import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Dynamic proxy handler; the type selects which target receives the proxied listener calls.
 */
public final class ListenerProxyHandler implements InvocationHandler {

   public final int type;
   public final Object target;

   public ListenerProxyHandler(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   /**
    * Target by type: 0 is an ExternalAudioGuard, 1 an AiDialogueSession, 2 a TaggedDelegate, 3 a
    * GallaLinListenerManager. media3 PlayerView's image-output proxy, merged in here, is in
    * ListenerProxyHandlerLibraryInternals.
    */
   @Override
   public final Object invoke(Object proxy, Method method, Object[] args) {
      // Stays null for every listener method, so those proxied methods return nothing.
      Object result = null;
      boolean matched = false;
      switch (this.type) {
         case 0: {
            ExternalAudioGuard guard = (ExternalAudioGuard) this.target;
            guard.getClass();
            String name = method.getName();
            if ("equals".equals(name)) {
               // The proxy is equal only to itself; matched is always false here.
               result = args != null && args.length == 1 && proxy == args[0] ? true : matched;
            } else if ("hashCode".equals(name)) {
               result = System.identityHashCode(proxy);
            } else if ("toString".equals(name)) {
               result = "AiExternalAudioInterruptGuard";
            } else {
               boolean isStart = "onListeningStart".equals(name);
               Handler handler = guard.handler;
               if (isStart) {
                  // Start and stop run as posts on the guard's main-looper handler, so they
                  // execute there in the order the events arrive.
                  handler.post(new ExternalAudioStarter(guard, 0));
               } else if ("onListeningCancel".equals(name)) {
                  handler.post(new ExternalAudioStarter(guard, 1));
               }
            }
            return result;
         }
         case 1: {
            AiDialogueSession session = (AiDialogueSession) this.target;
            session.getClass();
            String name = method.getName();
            if ("equals".equals(name)) {
               result = args != null && args.length == 1 && proxy == args[0] ? true : matched;
            } else if ("hashCode".equals(name)) {
               result = System.identityHashCode(proxy);
            } else if ("toString".equals(name)) {
               result = "AiHistoryRequesterListeningStateListener";
            } else {
               boolean isStart = "onListeningStart".equals(name);
               Handler handler = session.mainHandler;
               // -1 is passed when the call has no single Integer argument.
               int state = -1;
               if (isStart) {
                  if (args != null && args.length == 1) {
                     Object first = args[0];
                     if (first instanceof Integer) {
                        state = (Integer) first;
                     }
                  }
                  // The last constructor argument marks the event: 1 for start, 0 for end.
                  handler.post(new ListeningStateTask(session, state, 1));
               } else if ("onListeningEnd".equals(name)) {
                  if (args != null && args.length == 1) {
                     Object first = args[0];
                     if (first instanceof Integer) {
                        state = (Integer) first;
                     }
                  }
                  handler.post(new ListeningStateTask(session, state, 0));
               } else if ("onListeningCancel".equals(name)) {
                  handler.post(new TaskRunner(session, 8));
               }
            }
            return result;
         }
         case 2: {
            TaggedDelegate delegate = (TaggedDelegate) this.target;
            if ("onDeviceBTEnabledState".equals(method.getName())) {
               // args[0] is unboxed directly, so the call must carry one Boolean argument.
               boolean enabled = (Boolean) args[0];
               MainThreadRunner.runOnMain(new CallbackRunnable(delegate, 2, enabled));
            }

            return null;
         }
         case 3: {
            GallaLinListenerManager store = (GallaLinListenerManager) this.target;
            store.getClass();
            // Only reminder triggers whose first argument is a GallaLinReminderList are handled;
            // other calls return null without a reply.
            if ("onGallaLinReminderTrigger".equals(method.getName()) && args != null && args.length > 0) {
               Object first = args[0];
               if (first instanceof GallaLinReminderList) {
                  MemoryReminderHandler reminderHandler = (MemoryReminderHandler) store.layouts;
                  GallaLinReminderList list = (GallaLinReminderList) first;
                  reminderHandler.getClass();
                  // BK protocol devices may trigger only one reminder at a time, while other
                  // devices may send up to 30 timestamps in one list.
                  if (DeviceCache.isBkDeviceProtocol()) {
                     if (list != null && list.hasCount()) {
                        int count = list.getCount();
                        int timestampsCount = list.getTimestampsCount();
                        // count must be positive, must match the number of timestamps and must be
                        // exactly 1; for example, count 2 with two timestamps fails and is only
                        // logged.
                        if (count > 0 && count == timestampsCount && timestampsCount <= 30
                                && list.getCount() == 1) {
                           // The raw int is read as unsigned, so a stored -1 becomes 4294967295
                           // rather than a negative time; 120 passes the check below, while 125
                           // does not.
                           long firstTimestamp = Integer.toUnsignedLong(list.getTimestamps(0));
                           // Only whole-minute timestamps are accepted
                           if (firstTimestamp > 0L && firstTimestamp % 60L == 0L) {
                              int timestamps = list.getTimestamps(0);
                              long timestamp = Integer.toUnsignedLong(timestamps);
                              // The reminder records the device address, the AuthClock time and
                              // the elapsed realtime at the moment of the trigger.
                              AuthClock clock = BleSessionHolder.clock;
                              String address = DeviceCache.getPref("device_address");
                              long clockTime = clock.currentTime();
                              long elapsedRealtime = SystemClock.elapsedRealtime();
                              PendingReminder reminder = new PendingReminder();
                              reminder.timestamp = timestamp;
                              reminder.deviceAddress = address;
                              reminder.clockTime = clockTime;
                              reminder.elapsedRealtime = elapsedRealtime;
                              Object lock;
                              lock = reminderHandler.lock;
                              // The check and the store share one lock, so two near-simultaneous
                              // triggers cannot both become pending; the second is logged and
                              // dropped.
                              synchronized (lock) {
                                 if ((PendingReminder) reminderHandler.pendingReminder != null) {
                                    MediaStabilizeUtils.logWarn("ignore duplicate BK reminder while decision pending");
                                    return null;
                                 }
                                 reminderHandler.pendingReminder = reminder;
                              }
                              // The timestamp sync waits while the decision is pending; two
                              // deadline tasks for this reminder are posted, at 20 s and 30 s.
                              SyncHolder.manager.setDecisionPending("1005", true);
                              ((Handler) reminderHandler.handler).postDelayed(new DeadlineRunnable(reminderHandler, reminder, 0), 20000L);
                              ((Handler) reminderHandler.handler).postDelayed(new DeadlineRunnable(reminderHandler, reminder, 1), 30000L);
                              // The query receives the raw int as a one-element list, with the
                              // flag set to true, while the non-BK path passes false.
                              ManagerHolder.instance.queryMemoryIds(Collections.singletonList(timestamps), true,
                                      new TaskDispatcher(9, reminderHandler, reminder));
                              return null;
                           }
                        }
                     }
                     // Invalid BK triggers only log; unlike the non-BK path, they send no local
                     // reply.
                     MediaStabilizeUtils.logWarn("invalid BK device reminder trigger");
                  } else {
                     if (list != null && list.hasCount()) {
                        int count = list.getCount();
                        int timestampsCount = list.getTimestampsCount();
                        // For example, count 3 with three timestamps is queried in full, while
                        // count 3 with two timestamps falls through to the invalid reply.
                        if (count > 0 && count == timestampsCount && timestampsCount <= 30) {
                           ManagerHolder.instance.queryMemoryIds(list.getTimestampsList(), false,
                                   new IndexedCallback(reminderHandler, 27));
                           return null;
                        }
                     }
                     MediaStabilizeUtils.logWarn("invalid device reminder trigger, reply local");
                     // Result 0 with reason invalid_trigger is sent back when the list is missing,
                     // empty, mismatched or longer than 30.
                     MemoryReminderHandler.replyResult(0, "invalid_trigger");
                  }
               }
            }

            return null;
         }
         default:
            return null;
      }
   }
}
