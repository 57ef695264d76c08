/*
 * Reacts to a Boolean idle flag from the import or download state. Kind 0 drives
 * RecordListActivity and every other kind drives HomeFragment. Both paths keep the screen on while
 * not idle and log a skipped pending resume when idle.
 */
package app.recording.playback;

import android.view.WindowManager;
import androidx.lifecycle.Observer;

import app.bridge2.BtPairControllerRegistry;
import app.home.HomeFragment;
import app.log.AppLog;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import media.download.DownloadHolder;
import media.download.MediaDownloadSession;

public final class LiveDataObserver implements Observer {
    public final int kind;
    public final Object owner;
    public final MediaDownloadSession viewModel;

    public LiveDataObserver(Object owner, MediaDownloadSession viewModel, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.viewModel = viewModel;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        Object owner = this.owner;
        int kind = this.kind;
        // A null value counts as not idle, because both branches test Boolean.TRUE.equals.
        Boolean idleValue = (Boolean) value;
        switch (kind) {
            case 0:
                PendingState audioDispatcher = RecordListActivity.durationSnapshot;
                RecordListActivity recordListActivity = (RecordListActivity) owner;
                boolean idle = Boolean.TRUE.equals(idleValue);
                if (idle) {
                    // The screen stays on while busy and is released
                    // when idle.
                    recordListActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    recordListActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                com.google.gson.Gson gson = MediaDownloadSession.gson;
                MediaDownloadSession session = DownloadHolder.session;
                // A reload happens only when a refresh was blocked, the flag is now idle and the
                // download session has no active session. importBlocked is cleared first, so
                // repeated idle emissions reload once.
                if (idle && recordListActivity.importBlocked && !session.hasActiveSession()) {
                    recordListActivity.importBlocked = false;
                    AppLog.logDebug("RecordListActivity", "event=record_refresh_execute,reason=import_idle");
                    recordListActivity.viewModel.loadRecords();
                }
                if (idle) {
                    MediaDownloadSession.logPendingResumeSkipped();
                    return;
                }
                return;
            default:
                HomeFragment homeFragment = (HomeFragment) owner;
                boolean homeIdle = Boolean.TRUE.equals(idleValue);
                // HomeFragment gets the idle flag and decides the keep-screen-on flag itself.
                homeFragment.updateKeepScreenOn(homeIdle);
                homeFragment.flushLocalMediaRefresh("import_idle", homeIdle);
                if (homeIdle) {
                    MediaDownloadSession.logPendingResumeSkipped();
                }
                homeFragment.updateObdaVikAll();
                // A null connection state is passed on as 0.
                Integer status = (Integer) BtPairControllerRegistry.manager.connectLiveData.getValue();
                homeFragment.updateBtStateUi(status != null ? status.intValue() : 0);
                return;
        }
    }
}
