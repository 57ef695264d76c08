/*
 * Runs one of several prompter-screen actions on the PrompterActivity, chosen by the code given at
 * construction: stopping with confirmation, restoring follow mode, refreshing after a glasses
 * sync, reconnecting, finishing, or recovering a session when the page is returned to. The sync
 * refresh first completes any pending cold start. It clamps the glasses' row and play time into
 * range, copies the pause or play state into the view model and both sessions, and publishes and
 * saves the result. After that it redraws the time, the controls, the progress and the highlighted
 * row.
 */
package app.prompter.ui;

import app.ai.history.DeferredTask;

import app.binding.BleSessionHolder;

import app.bluetooth.BtConnectionRegistry;

import app.log.AppLog;

import app.media.tasks.GlassFileBuilder;

import app.galroza.PrompterSessionState;

import prompter.PrompterUiState;

import prompter.PrompterVm;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import java.util.ArrayList;

public final class PrompterActionTask implements Runnable {
    /**
     * Fixed at construction; codes 0 to 4 select a case, and any other value runs the page-return
     * recovery.
     */
    public final int action;
    public final PrompterActivity activity;

    public PrompterActionTask(PrompterActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PrompterActivity activity = this.activity;
        switch (action) {
            case 0:
                PrompterActivity.confirmStop(activity);
                return;
            case 1: {
                int loadFlag = PrompterActivity.LOAD_FLAG;
                activity.restoreFollowing();
                return;
            }
            case 2: {
                PrompterVm vm = activity.viewModel;
                // Cold start: apply the row, play time and state reported by the glasses once synced
                if (vm.coldStartPending) {
                    // Negative device values become 0, and the row is also capped at the last row
                    // further down; for example, deviceRow 50 with 10 rows becomes 9, and -1
                    // becomes 0.
                    int resolvedRow = Math.max(0, vm.deviceRow);
                    int resolvedPlayTime = Math.max(0, vm.devicePlayTime);
                    TelePlayStateInfo.TeleActiveType resolvedActive = vm.coldStartActive;
                    // When the glasses report no active state, it is treated as a pause.
                    if (resolvedActive == null) resolvedActive = TelePlayStateInfo.TeleActiveType.Pause;
                    vm.coldStartPending = false;
                    vm.endPending = false;
                    vm.initializeText();
                    GlassFileBuilder builder = vm.glassFile;
                    // With no glass file or no rows, the row keeps only its lower bound of 0.
                    if (builder != null && ((ArrayList) builder.rows).size() > 0) {
                        resolvedRow = Math.min(resolvedRow, ((ArrayList) vm.glassFile.rows).size() - 1);
                    }
                    PrompterUiState session = vm.session;
                    session.countdown.set(resolvedRow);
                    vm.applyRow(resolvedRow);
                    PrompterVm.applyPlayTimeMax(resolvedPlayTime);
                    // On a pause, both the requester's session and the UI session go to PAUSED,
                    // the shared session state is updated only when the position value is
                    // positive, and the glass session is not joined.
                    if (resolvedActive == TelePlayStateInfo.TeleActiveType.Pause) {
                        PrompterSession playbackSession = vm.requester.session;
                        if (playbackSession != null) playbackSession.setState(PrompterSession.State.PAUSED);
                        session.setState(PrompterSession.State.PAUSED);
                        int speed = session.position.mValue;
                        if (speed > 0) PrompterSessionState.INSTANCE.updateSession(speed, PrompterSession.State.PAUSED, true);
                        vm.joinGlassSession = false;
                    } else {
                        vm.joinGlassSession = true;
                        if (session.isIdle()) vm.startFollowing();
                        else if (session.paused.mValue) {
                            vm.resyncRequested = true;
                            vm.requester.resumeFollowingFromGlass();
                        }
                    }
                    // Publishing and persisting happen once, after the row, play time and state
                    // are all set.
                    vm.publishSession();
                    vm.persistSession();
                    AppLog.logDebug("PrompterVm", "completeColdStartRecoveryAfterSync: row=" + resolvedRow
                        + ", playTime=" + resolvedPlayTime + ", active=" + resolvedActive + ", state=" + session.state.mValue);
                }
                PrompterSessionState sessionState = PrompterSessionState.INSTANCE;
                activity.binding.timeView.setText(PrompterActivity.formatTime(sessionState.getElapsedMs()));
                activity.updateControls();
                activity.updateTimeLabels();
                activity.updateProgress();
                activity.updateFloating();
                int currentRow = activity.viewModel.session.countdown.get();
                // Posting to the highlight view queues the task on the UI thread, so it runs after
                // the updates above, using the row read here.
                activity.binding.highlightText.post(new DeferredTask(activity, currentRow, sessionState, 6));
                return;
            }
            case 3: {
                int loadFlag = PrompterActivity.LOAD_FLAG;
                activity.reconnect();
                return;
            }
            case 4:
                activity.finish();
                return;
            default: {
                PrompterVm vm = activity.viewModel;
                PrompterUiState session = vm.session;
                // Recovery runs only while the UI session is paused or active; otherwise nothing
                // happens and nothing is logged.
                if (session.paused.mValue || session.sessionActive.mValue) {
                    if (!BleSessionHolder.manager.isConnected()) AppLog.logWarn("PrompterVm", "beginPageReturnRecovery: ble not connected");
                    else if (session.sessionActive.mValue || session.paused.mValue || PrompterSessionState.INSTANCE.isActive()) {
                        // The recovery query is started before the status query is sent over
                        // Bluetooth.
                        vm.controllerState.startRecoveryQuery(2);
                        BtConnectionRegistry.manager.queryStatus();
                        AppLog.logDebug("PrompterVm", "beginPageReturnRecovery: query sent");
                    } else AppLog.logDebug("PrompterVm", "beginPageReturnRecovery: no active session");
                }
                return;
            }
        }
    }
}
