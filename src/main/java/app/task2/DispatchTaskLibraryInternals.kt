/*
 * Runs one step chosen by kind. Kind 0 unregisters an observer from the database's invalidation
 * tracker. It takes the observer's wrapper out of the tracker's map and lowers the observer count
 * of each of the wrapper's tables under the count tracker's lock. When any count falls to zero,
 * the tracker's triggers are synced again against the writable database.
 */
package app.task2

import android.content.SharedPreferences
import android.text.TextUtils
import com.dravelio.glasses.home.media.stabilize.FfmpegStabilizeVideoTask
import app.binding.DeviceCache
import app.bluetooth.BtConnectionRegistry
import app.db.dao.ActionTask
import io.reactivex.rxjava3.functions.Action
import app.log.AppLog
import app.media3.MediaUtils
import app.prefs2.PrefsHolder
import com.dravelio.base.db.AppDatabase_Impl
import com.dravelio.base.db.bean.PrompterContent
import com.dravelio.glasses.home.media.stabilize.GalleryRecoveryCallback
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils
import com.dravelio.glasses.home.media.stabilize.StabilizeAcceptor
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.stabilize.StabilizeTask
import prompter.PrompterVm
import remote.BindingAdapters
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Library code that R8 merged into [DispatchTask]: Room's InvalidationTracker.removeObserver step
 * (kind 0). Room serves it; nothing in the app creates this kind, so this file stays out of the
 * build (build/excluded.txt).
 */
class DispatchTaskLibraryInternals(val kind: Int, val target: Any?, val argument: Any?) {

    fun run() {
        when (kind) {
            0 -> {
                val db = target as AppDatabase_Impl
                val obs = argument as ActionTask
                val tracker = db.invalidationTracker
                // The map is locked so a concurrent add or remove can't interleave; a null wrapper
                // means the observer was never registered, and nothing else happens.
                val wrapper = synchronized(tracker.observerMap) {
                    tracker.observerMap.remove(obs)
                }
                if (wrapper != null) {
                    val obsCounter = tracker.observedTableTracker
                    val ids = wrapper.tableIds
                    var triggerRemoved = false
                    synchronized(obsCounter) {
                        for (tableId in ids) {
                            val count = obsCounter.tableObservers[tableId]
                            // Example: a table with 1 observer drops to 0 here, so its trigger is
                            // no longer needed and needsSync marks the tracker for a resync.
                            if (count - 1 == 0L) {
                                triggerRemoved = true
                                obsCounter.needsSync = true
                            }
                            obsCounter.tableObservers[tableId] = count - 1
                        }
                    }
                    // The resync runs outside the counter lock and only when some table dropped to
                    // zero; it is skipped while the database is closed.
                    if (triggerRemoved) {
                        val database = tracker.database
                        val openHelper = database.openHelper
                        if (openHelper != null && openHelper.db.isOpen()) {
                            tracker.syncTriggers(database.getInputConnectionDao().getWritableDatabase())
                        }
                    }
                }
            }
        }
    }
}
