/*
 * Carries out one prompter control step against a PrompterVm, mostly through its
 * PrompterRequester, with the step fixed at construction. Each case reads and writes requester or
 * view model fields directly and reports through the requester's LiveData with postValue, so
 * observers see changes later. Case 6 runs case 3 inline on the same thread, and case 4 reposts
 * the view model's configTimeoutTask on its handler, so that task can fire again after 3 seconds.
 */
package prompter;

import app.log.AppLog;
import app.lorromex.PrompterRequester;
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import app.bluetooth.BtConnectionRegistry;

/**
 * Runs one action chosen by switchValue: 0 stop waiting for the start's ack on timeout, 1 pause, 2 resume, 3 start
 * following, 4 restart-config timeout, 5 stop following, 6 restart, any other value viewport sync.
 */
public final class PrompterAction implements Runnable {
    public final int switchValue;
    public final PrompterVm viewModel;

    public PrompterAction(PrompterVm viewModel, int i10) {
        this.switchValue = i10;
        this.viewModel = viewModel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switchValue) {
            case 0:
                viewModel.clearAwaitingLocalStartAck("timeout");
                return;
            case 1:
                viewModel.requester.pauseFollowing();
                return;
            case 2:
                viewModel.requester.resumeFollowing();
                return;
            case 3: {
                PrompterRequester requester = viewModel.requester;
                PrompterSession session = requester.session;
                // A missing session or an inactive matching engine ends here with a log and an
                // error string posted; followingActive, the session and the glasses are left
                // untouched.
                if (session == null) {
                    AppLog.logError("PrompterRequester", "startFollowing: session not initialized");
                    requester.errorLiveData.postValue("\u4f1a\u8bdd\u672a\u521d\u59cb\u5316");
                } else if (!requester.matchingEngine.active) {
                    AppLog.logError("PrompterRequester", "startFollowing: matching engine not initialized");
                    requester.errorLiveData.postValue("\u5339\u914d\u5f15\u64ce\u672a\u521d\u59cb\u5316");
                } else {
                    AppLog.logDebug("PrompterRequester", "startFollowing: starting V3 ASR...");
                    // CONNECTING is published before ASR starts; the glasses get Start only when
                    // glass sync is on.
                    requester.followingActive = true;
                    requester.session.startConnecting();
                    requester.stateLiveData.postValue(PrompterSession.State.CONNECTING);
                    if (requester.glassSyncEnabled) {
                        requester.sendGlassPlayState(TelePlayStateInfo.TeleActiveType.Start);
                    }
                    requester.connectAsr();
                }
                return;
            }
            case 4: {
                PrompterVm vm = viewModel;
                // Does nothing unless the view model still waits for restart config and holds a
                // paused snapshot, so a timeout arriving after the wait was cleared is ignored.
                if (vm.awaitingRestartConfig && vm.pausedSnapshot != null) {
                    int retryCount = vm.configRetryCount;
                    // Retry limit: from a count of 0, the first two timeouts each raise the count,
                    // send queryConfig and repost configTimeoutTask after 3000 ms; the third, at
                    // count 2, gives up and clears the wait while the paused session stays.
                    if (retryCount < 2) {
                        retryCount++;
                        vm.configRetryCount = retryCount;
                        // The result of queryConfig is only logged; the timeout is reposted
                        // whether or not the query was sent.
                        boolean sent = BtConnectionRegistry.INSTANCE.queryConfig();
                        vm.handler.postDelayed(vm.configTimeoutTask, 3000L);
                        AppLog.logWarn("PrompterVm",
                                "onFirmwareRestartConfigTimeout: retry queryConfig sent=" + sent + ", attempt=" + vm.configRetryCount);
                    } else {
                        AppLog.logWarn("PrompterVm",
                                "onFirmwareRestartConfigTimeout: keep paused session, clear wait only");
                        vm.clearFirmwareRestartWait("config timeout keep paused");
                    }
                }
                return;
            }
            case 5: {
                PrompterRequester requester = viewModel.requester;
                // Skipped after release or when already STOPPED. Otherwise the matcher's progress
                // is passed to stop and syncing is blocked.
                if (!requester.released) {
                    PrompterSession session = requester.session;
                    if (session == null) {
                        AppLog.logWarn("PrompterRequester", "stopFollowing: session is null");
                    } else {
                        PrompterSession.State current = session.getState();
                        PrompterSession.State stopped = PrompterSession.State.STOPPED;
                        if (current == stopped) {
                            AppLog.logDebug("PrompterRequester", "stopFollowing: already stopped");
                        } else {
                            AppLog.logDebug("PrompterRequester", "stopFollowing");
                            int position = requester.matchingEngine.progressPercent();
                            requester.session.stop(position);
                            requester.stateLiveData.postValue(stopped);
                            // Pending sync is cancelled before suppressSync is set, then ASR is
                            // reset; the glasses get End only with glass sync on, matching the
                            // Start that case 3 sends.
                            requester.cancelPendingSync();
                            requester.suppressSync = true;
                            requester.asrClient.reset();
                            requester.followingActive = false;
                            if (requester.glassSyncEnabled) {
                                requester.sendGlassPlayState(TelePlayStateInfo.TeleActiveType.End);
                            }
                        }
                    }
                }
                return;
            }
            case 6:
                // Back to the script's start, then following starts again.
                viewModel.requester.resetToBeginning();
                // Runs case 3 synchronously on this thread, so its session and matching engine
                // checks apply after the reset.
                new PrompterAction(viewModel, 3).run();
                return;
            default: {
                PrompterRequester requester = viewModel.requester;
                // Sync goes ahead when the session is active or, if not, when it exists and is
                // PAUSED; otherwise it is skipped with a debug log.
                if (!requester.isSessionActive()) {
                    PrompterSession session = requester.session;
                    if (session == null || session.getState() != PrompterSession.State.PAUSED) {
                        AppLog.logDebug("PrompterRequester", "syncViewportToGlass: skipped, session not active");
                        return;
                    }
                }
                // The glasses get the Pause type for a PAUSED session and Start for any other
                // state; the first argument is always 0 here.
                requester.syncViewportStateToGlass(0, requester.session.getState() == PrompterSession.State.PAUSED ? TelePlayStateInfo.TeleActiveType.Pause
                        : TelePlayStateInfo.TeleActiveType.Start);
                return;
            }
        }
    }
}
