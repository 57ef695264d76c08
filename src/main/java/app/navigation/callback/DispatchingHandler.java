/*
 * Packs several small callbacks into one class, where the kind number fixed at construction picks
 * which branch of onClick, accept, apply or test runs. The accept branches mostly turn errors from
 * navigation, search, history, deletion, waveguide and notification streams into log lines. apply
 * either turns a tick count into a countdown value or wraps a file in an audio conversion
 * Observable, and test selects .opus files. Kinds are shared across the four methods, so each
 * switch handles its own numbers and sends every other number to its default.
 */
package app.navigation.callback;

import ui.dialog.ClickHandler;
import app.func.Callback;
import app.func.Filter;
import app.func.Mapper;
import app.log.AppLog;

import android.net.wifi.WifiManager;

import com.dravelio.base.utils.AudioFileConverter;
import com.dravelio.base.utils.AudioConvertTask;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;

import app.enhance.StateNames;

public final class DispatchingHandler implements Callback, Mapper, ClickHandler, Filter {
    /**
     * Chooses the branch in every method and never changes after construction.
     */
    public final int kind;

    public DispatchingHandler(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 0:
                int i = NavigationMainActivity.DEFAULT_INDEX;
                return;
            case 5:
                int i2 = NavigationSearchActivity.STATE_NONE;
                return;
            case 12:
                return;
            case 17:
                WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
                return;
            default:
                int i3 = MainActivity.DEFAULT_TAB;
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        // Each listed kind casts obj to the type its stream emits. The default branch casts to
        // Throwable, so any kind not listed here must only receive errors or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 1:
                Throwable captureError = (Throwable) obj;
                int i = NavigationMainActivity.DEFAULT_INDEX;
                AppLog.logWarnDefault("navMain, captureCurrentLocation failed: " + captureError);
                return;
            case 3:
                Throwable positionError = (Throwable) obj;
                AppLog.logWarnDefault("navMain, onMyPositionClick failed: " + positionError);
                return;
            case 4:
                Throwable originError = (Throwable) obj;
                int i2 = NavigationSearchActivity.STATE_NONE;
                AppLog.logWarnDefault("navSearch, refreshOriginLocation failed: " + originError);
                return;
            case 6:
                Throwable historyError = (Throwable) obj;
                int i3 = NavigationSearchActivity.STATE_NONE;
                AppLog.logWarnDefault("navSearch, loadHistory: " + historyError);
                return;
            case 7:
                Throwable timerError = (Throwable) obj;
                int i4 = NavigationSearchActivity.STATE_NONE;
                AppLog.logWarnDefault("navSearch, realtime search timer: " + timerError);
                return;
            case 8:
                // Timer ticks are accepted and dropped; only the cast runs.
                Long tick = (Long) obj;
                int i5 = NavigationSearchActivity.STATE_NONE;
                return;
            case 9:
                Throwable saveError = (Throwable) obj;
                int i6 = NavigationSearchActivity.STATE_NONE;
                AppLog.logWarnDefault("navSearch, savePoiToHistory: " + saveError);
                return;
            case 13:
                Throwable deleteError = (Throwable) obj;
                StateNames.logError(deleteError, new StringBuilder("delete failure, reason: "));
                return;
            case 14:
                Throwable streamError = (Throwable) obj;
                AppLog.logTrace("Waveguide session result stream: " + streamError);
                return;
            default:
                Throwable notificationError = (Throwable) obj;
                StateNames.logError(notificationError, new StringBuilder("saveNotificationList error: "));
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 2:
                Long l = (Long) obj;
                int i = NavigationMainActivity.DEFAULT_INDEX;
                // Counts down from 60: tick 0 gives 60, tick 45 gives 15, and ticks above 60 give
                // negative values.
                return Integer.valueOf(60 - l.intValue());
            default:
                File file = (File) obj;
                int i2 = SettingDebugActivity.DEFAULT_STATE;
                AudioFileConverter converter = new AudioFileConverter();
                // The task pairs a fresh converter with the file. Observable.create runs it only
                // once something subscribes.
                AudioConvertTask task = new AudioConvertTask(converter, file, 0);
                return Observable.create(task);
        }
    }

    @Override
    public final boolean test(Object obj) {
        File file = (File) obj;
        int i = SettingDebugActivity.DEFAULT_STATE;
        // The suffix match is case-sensitive: voice.opus passes, but voice.OPUS and voice.opus.tmp
        // do not.
        return file.getName().endsWith(".opus");
    }
}
