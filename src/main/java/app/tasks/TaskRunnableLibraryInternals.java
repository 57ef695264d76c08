/*
 * Dispatches on kind to one of several callbacks: finishing a scheduled job, handing a response
 * owner to a queue listener, routing results, errors, formats and tokens through a
 * ConfigSyncHelper's ResultCallback to its ExoPlayerImpl and analytics Controller, swapping a
 * rendering surface, flushing an upload while releasing a latch, and forwarding reader-thread
 * results. Each case casts target and payload to the types it expects. A pair that doesn't match
 * the kind throws ClassCastException. Kinds with no case, such as 7 or 10 to 24, make run return
 * without doing anything.
 */
package app.tasks;

import androidx.media3.common.Format;
import app.callback.StabilizeConfig;
import app.callback.ResultCallback;
import app.callback.ExoPlayerImpl;
import app.callback.DispatchTask;
import app.callback.SessionEvent;
import app.callback.Result;
import app.callback.Token;
import app.callback.SyncOptions;
import app.transport2.CallStateDispatcher;
import app.transport2.TransportRuntime;
import app.imaging2.StampedId;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.BindingStateHolder;
import app.command.Command;
import app.command.Packet;
import app.surface.BindingCallback;
import app.bluetooth.state.BtConnectionStateStore;
import app.bluetooth.state.RecoveryAttempt;
import app.bluetooth.state.PairRequest;
import app.enhance.AwImageEnhancer;
import app.enhance.EnhanceSource;
import app.enhance.PendingMediaFile;
import app.enhance.ImageEnhanceRouter;
import app.binding2.LogTransferTask;
import app.binding2.DeviceLogUploader;
import app.binding2.WriteOwner;
import app.binding2.LogStorageRequest;
import app.databinding.ZalvalixBaseBinding;
import app.analytics.Controller;
import app.analytics.Session;
import app.analytics.Step;
import app.util4.ImageBackupUtils;
import app.common.CheckConnectedTask;
import app.debug.actions.DeviceLogCallback;
import app.transport.Priority;
import app.executor.DirectExecutors;
import app.format.CommandResponseOwner;
import app.media.tasks.GlassFileBuilder;
import app.handle.TransportHandle;
import app.imagerequest.BlockingTarget;
import app.inspiration.config.RequestConfig;
import app.log.AppLog;
import app.pairing.ReleaseState;
import prompter.PrompterVm;
import markdown.block.BlockStartResult;
import app.report.ReportSender;
import app.resources.ResUtils;
import app.strings.ColorStrings;
import app.text.StringUtils;
import app.device.ToastUtils;
import app.waveform.WaveformListener;
import app.waveform.WaveformListenerTask;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import androidx.core.content.FileProvider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.protobuf.InvalidProtocolBufferException;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.thread.ReadFileThread;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;
import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.EnhanceCallback;
import com.dravelio.glasses.home.media.MediaDialog;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.utils.EnhanceOptions;
import com.dravelio.glasses.home.media.utils.InterpolationPlanner;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Library runnables that R8 merged into {@link TaskRunnable}: datatransport's JobInfoSchedulerService
 * job end, media3's ExoPlayerImpl listener and analytics dispatch steps and SphericalGLSurfaceView's
 * surface hand-over, the JieLi OTA SDK's ReadFileThread callbacks and Crashlytics' report-queue flush. Those libraries hold them;
 * nothing in the app creates these kinds, so this file stays out of the build (build/excluded.txt).
 */
final class TaskRunnableLibraryInternals {
    /**
     * Selects the case in run. Only the shown constructor sets it, always to 5.
     */
    int kind;
    /**
     * The object the case acts on: the job service, auth executor, config helper, surface
     * callback, report sender or reader thread.
     */
    Object target;
    /**
     * The value handed to it: job parameters, response owner, result, exception, track format,
     * token, surface texture, latch, error or bytes.
     */
    Object payload;

    /**
     * Builds a kind-5 task, so run stores trackFormat on the helper's player and then sends step
     * 3. syncOptions is not kept.
     */
    TaskRunnableLibraryInternals(gyroconfig.ConfigSyncHelper helper, Format trackFormat, SyncOptions syncOptions) {
        this.kind = 5;
        this.target = helper;
        this.payload = trackFormat;
    }

    /**
     * Every case ends in return. The switch has no default, so an unmatched kind leaves all state
     * untouched.
     */
    void run() {
        switch (this.kind) {
            case 0:
                int schedulerInit = JobInfoSchedulerService.a;
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                // false tells the scheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 1:
                // The executor's queue field must hold an app.queue.Queue. Its listener receives
                // the owner on whatever thread runs this task.
                lut.AuthExecutor authExecutor = (lut.AuthExecutor) this.target;
                CommandResponseOwner commandResponseOwner = (CommandResponseOwner) this.payload;
                app.queue.Queue queue = (app.queue.Queue) authExecutor.queue;
                queue.listener.accept(commandResponseOwner);
                return;
            case 2:
                gyroconfig.ConfigSyncHelper helper = (gyroconfig.ConfigSyncHelper) this.target;
                Result result = (Result) this.payload;
                helper.getClass();
                String str = ColorStrings.TAG;
                // The player is reached through helper.secondary, which must be a ResultCallback.
                // Kinds 2 through 6 all take this path.
                ExoPlayerImpl exoPlayerImpl = ((ResultCallback) helper.secondary).player;
                // The result goes, through the executor's static dispatch, to the player's
                // dispatchTarget and not to its listeners.
                lut.AuthExecutor.dispatch(exoPlayerImpl.dispatchTarget, result);
                return;
            case 3:
                gyroconfig.ConfigSyncHelper helper2 = (gyroconfig.ConfigSyncHelper) this.target;
                CommandResponseOwner commandResponseOwner2 = (CommandResponseOwner) this.payload;
                helper2.getClass();
                String str2 = ColorStrings.TAG;
                ExoPlayerImpl exoPlayerImpl2 = ((ResultCallback) helper2.secondary).player;
                // The response owner is stored on the player before event 25 is sent, so listeners
                // see the new owner.
                exoPlayerImpl2.responseOwner = commandResponseOwner2;
                StabilizeConfig stabilizeConfig = new StabilizeConfig(commandResponseOwner2);
                // Listeners get event 25 with a StabilizeConfig that wraps the same owner just
                // stored.
                exoPlayerImpl2.listeners.sendEvent(25, stabilizeConfig);
                return;
            case 4:
                gyroconfig.ConfigSyncHelper helper3 = (gyroconfig.ConfigSyncHelper) this.target;
                Exception exc = (Exception) this.payload;
                helper3.getClass();
                String str3 = ColorStrings.TAG;
                Controller controller = ((ResultCallback) helper3.secondary).player.controller;
                // The error is reported on the controller's current session with code 1030 and a
                // SessionEvent tagged 9, carrying the exception.
                Session errorSession = controller.currentSession();
                controller.send(errorSession, 1030, new SessionEvent(errorSession, exc, 9));
                return;
            case 5:
                gyroconfig.ConfigSyncHelper helper4 = (gyroconfig.ConfigSyncHelper) this.target;
                Format trackFormat = (Format) this.payload;
                helper4.getClass();
                String str4 = ColorStrings.TAG;
                ExoPlayerImpl exoPlayerImpl3 = ((ResultCallback) helper4.secondary).player;
                // The format is stored before the session step is sent.
                exoPlayerImpl3.format = trackFormat;
                Controller controller2 = exoPlayerImpl3.controller;
                // Code 1017 with Step(3) is sent on the current session, after the format is
                // already visible on the player.
                controller2.send(controller2.currentSession(), 1017, new Step(3));
                return;
            case 6:
                gyroconfig.ConfigSyncHelper helper5 = (gyroconfig.ConfigSyncHelper) this.target;
                Token token = (Token) this.payload;
                helper5.getClass();
                // The empty synchronized block waits until no other thread holds the token's
                // monitor. Acquiring it also makes that thread's earlier writes to the token
                // visible here, before the token is sent on.
                synchronized (token) {
                }
                ResultCallback resultCallback = (ResultCallback) helper5.secondary;
                String str5 = ColorStrings.TAG;
                ExoPlayerImpl exoPlayerImpl4 = resultCallback.player;
                Controller controller3 = exoPlayerImpl4.controller;
                // Unlike kinds 4 and 5, the session is looked up from the tracker's current
                // StampedId, and not from currentSession(). It is sent with code 1020 and a
                // SessionEvent tagged 11.
                Session disabledSession = controller3.sessionFor((StampedId) controller3.tracker.current);
                controller3.send(disabledSession, 1020, new SessionEvent(disabledSession, token, 11));
                // The format is cleared only after the event has been sent.
                exoPlayerImpl4.format = null;
                return;
            case 8:
                BindingCallback bindingCallback = (BindingCallback) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                // The old texture and surface are read into locals because the two fields are
                // overwritten just below.
                SurfaceTexture surfaceTexture2 = bindingCallback.texture;
                Surface surface = bindingCallback.surface;
                // The new Surface is created and handed to every listener before the old texture
                // and surface are released. This way no player is left pointing at a released
                // surface. The old pair is read first because the fields are overwritten next.
                Surface newSurface = new Surface(surfaceTexture);
                bindingCallback.texture = surfaceTexture;
                bindingCallback.surface = newSurface;
                // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
                // during the loop neither throw nor change this pass.
                for (ResultCallback resultCallback2 : (CopyOnWriteArrayList<ResultCallback>) bindingCallback.listeners) {
                    ExoPlayerImpl exoPlayerImpl5 = resultCallback2.player;
                    exoPlayerImpl5.setSurface(newSurface);
                }
                // Either old value may be null. The checks skip releasing what was never set.
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
            case 9:
                ReportSender reportSender = (ReportSender) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.payload;
                reportSender.getClass();
                try {
                    TransportHandle transportHandle = reportSender.transport;
                    // The upload goes through a dispatcher derived from the transport's context at
                    // HIGHEST priority. The 1 is passed through unchanged.
                    CallStateDispatcher dispatcher = ((CallStateDispatcher) transportHandle.context).withPriority(Priority.HIGHEST);
                    TransportRuntime.getInstance().uploader.upload(dispatcher, 1);
                } catch (Exception unused) {
                }
                // The latch is counted down even when the upload throws, because the exception is
                // swallowed. A thread waiting on it is therefore always released.
                countDownLatch.countDown();
                return;
            case 25:
                // Kinds 25 and 26 forward the reader thread and its payload to static methods of
                // ReadFileThread: a BaseError for 25 and a byte array for 26.
                ReadFileThread.a((ReadFileThread) this.target, (BaseError) this.payload);
                return;
            case 26:
                ReadFileThread.b((ReadFileThread) this.target, (byte[]) this.payload);
                return;
        }
    }
}
