/*
 * Lists the audio recordings stored from the glasses and drives recording on the connected device.
 * Recording state lives in RecordStateViewModel, and transitionState is the single place that
 * writes it. Each start request gets a new requestCounter value and a timeout task posted on
 * mainHandler, and callbacks pass isCurrentRequest only while their id is still the latest. On BK
 * devices, sessionId, queryCounter and stopCounter play the same role for duration queries,
 * bootstrap retries and stop confirmation, and the cancel and reset methods bump them. The
 * DurationTicker counts locally, only moves forward when the device reports a larger value, and
 * can resume from the static durationSnapshot when the activity is recreated.
 */
package com.dravelio.glasses.audio.recording.ui.activity

import app.recording.ui.RecordingListAdapter
import app.util4.logAnalyticsEvent
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BindingViewModelActivity
import app.battery.BatteryListenerHolder
import app.callback.DeviceCallbacks
import click.ClickDispatcher
import app.device.ToastUtils
import com.dravelio.glasses.R
import com.dravelio.glasses.audio.recording.bean.Record
import com.dravelio.glasses.conn.protos.RunningStatus
import com.dravelio.glasses.home.media.MediaFeatureState
import com.dravelio.glasses.home.media.MediaImportSessionState
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils
import app.elvevo.CommandCallback2
import app.bluetooth.AiModule
import app.bluetooth.BtConnectionRegistry
import app.databinding.RecordListItemBinding
import app.binding.BindingCodeTask
import app.binding.BleSessionHolder
import app.binding.DeviceCache
import app.util3.AlertDialogBuilder
import app.dialog.DialogAction
import media.download.DownloadHolder
import media.download.MediaDownloadEvent
import media.download.MediaDownloadSession
import androidx.core.content.ContextCompat
import app.log.AppLog
import app.format.LogFormatter
import app.observable.ObservableValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.firmware.ota.OtaDialog
import phonestate.PhoneStateReceiver
import app.prefs2.PrefsHolder
import recordlist.RecordItemClickListener
import view.ViewCallback
import app.recording.playback.AudioStateDispatchCallback
import app.recording.playback.AudioStateQueryCallback
import app.recording.playback.LiveDataObserver
import app.recording.playback.AudioStateForwarder
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.recording.playback.PendingState
import app.recording.playback.QueryTimeoutTask
import app.recording.playback.RecordListCallbacks
import app.recording.playback.RecordListObserver
import app.recording.playback.RecordListRunnable
import app.recording.playback.RecordState
import app.recording.playback.RecordTimeoutTask
import app.audio.record.RecordManager
import app.model2.NamedFlag
import app.events.FileRenameEvent
import app.status.StatusHolder
import device.firmware.StorageInfoHolder
import strings.ResourceStrings
import dispatch.DispatchRunnable
import timer.DurationTicker
import app.status.revalidate.ServiceHolder
import app.status.revalidate.ValidationJob
import java.util.Objects
import kotlin.math.max

class RecordListActivity : BindingViewModelActivity<RecordListItemBinding, RecordManager>() {

    /**
     * Holds Record items; refreshSelectionUi, onFileReNameEvent and onResume read or refresh its
     * rows directly.
     */
    @JvmField val recordAdapter = RecordingListAdapter()
    /**
     * Positions that onResume re-notifies each time the activity comes back to the foreground.
     */
    @JvmField val pendingPositions = ArrayList<Int>()
    @JvmField var permissionLauncher: ActivityResultLauncher<*>? = null
    @JvmField var selectionMode: Boolean = false
    @JvmField var allChecked: Boolean = false
    @JvmField val lifecycleGuard = PhoneStateReceiver()
    /**
     * Assigned in bindRecordStateViewModel; most methods dereference it with !!, so it must be
     * bound before any state method runs.
     */
    @JvmField var stateViewModel: RecordStateViewModel? = null
    /**
     * Every timeout, query and retry task is posted here and kept in a field so that it can later
     * be removed with removeCallbacks.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var durationTicker: DurationTicker? = null
    @JvmField var startTimeoutTask: RecordTimeoutTask? = null
    @JvmField var startQueryTask: RecordTimeoutTask? = null
    /**
     * Makes sure only one state query is sent per start request; invalidateStartRequest,
     * markRecordingStarted and handleStartFailed clear it.
     */
    @JvmField var startQueryPending: Boolean = false
    /**
     * Combined with OR in queryStartState, so once any caller sets it, it stays true until the
     * start bookkeeping is cleared.
     */
    @JvmField var finishIfIdle: Boolean = false
    @JvmField var startRetryCount = 0
    /**
     * Id of the latest start request; incrementing it makes every callback that carries an older
     * id fail isCurrentRequest.
     */
    @JvmField var requestCounter: Long = 0L
    /**
     * Read by isCurrentRequest, which may be reached from callbacks; volatile makes the write in
     * onDestroy visible to them.
     */
    @Volatile
    @JvmField var destroyed = false
    @JvmField var importBlocked = false
    @JvmField var importTask: MediaDownloadEvent? = null
    @JvmField val uiListener = RecordListClickHandler(this)
    @JvmField var bleDisconnected = false
    /**
     * Generation number of the BK recording session; it is bumped on each new session and on every
     * reset, and captured by query and bootstrap tasks when they are created.
     */
    @JvmField var sessionId: Long = 0L
    @JvmField var sessionActive = false
    @JvmField var queryInProgress = false
    /**
     * Per-query id; cancelQueryTask bumps it, so the id carried by an in-flight query no longer
     * equals it.
     */
    @JvmField var queryCounter: Long = 0L
    @JvmField var queryTimeoutTask: QueryTimeoutTask? = null
    /**
     * True while a cold BK resume waits for the device to report its duration; while it is set,
     * updateBkRecordState does not restart the ticker from zero.
     */
    @JvmField var bootstrapActive = false
    @JvmField var bootstrapRetryCount = 0
    @JvmField var bootstrapTask: BindingCodeTask? = null
    /**
     * Bumped by cancelStopConfirmation to retire any pending stop confirmation.
     */
    @JvmField var stopCounter: Long = 0L
    @JvmField var stopPending = false
    @JvmField var stopConfirmPending = false
    @JvmField var stopConfirmTask: RecordTimeoutTask? = null
    @JvmField var stopTimeoutTask: RecordTimeoutTask? = null
    @JvmField var resourceHolder: OtaDialog? = null

    /**
     * UI state taken from ViewModelProvider, so it outlives configuration changes, and bound to
     * the layout. Recording starts out enabled and the state starts out IDLE.
     */
    class RecordStateViewModel : ViewModel() {
        @JvmField val bleConnected = ObservableValue(false)
        @JvmField val phoneCall = ObservableValue(false)
        @JvmField val videoRecording = ObservableValue(false)
        @JvmField val recordEnabled = ObservableValue(true)
        @JvmField val recordActive = ObservableValue(false)
        @JvmField val busy = ObservableValue(false)
        @JvmField val state = ObservableValue(RecordState.IDLE)
        @JvmField val deviceDuration = ObservableValue(null)
    }

    companion object {
        // Last known device-side recording duration, kept across activity instances.
        @JvmField
        val durationSnapshot: PendingState = PendingState().apply { payload = "" }

        /**
         * Stores the address, the seconds and the current elapsedRealtime under the snapshot lock.
         * When there is no device address, take() is called and nothing is stored. Example:
         * seconds = -5 is stored as count 0.
         */
        @JvmStatic
        fun saveDurationSnapshot(seconds: Int) {
            val snapshot = durationSnapshot
            val address = DeviceCache.getPref("device_address")
            val clamped = max(0, seconds)
            // updateBkRecordState reads the snapshot under this same lock, so the four fields are
            // never seen half-written.
            synchronized(snapshot) {
                if (!TextUtils.isEmpty(address)) {
                    snapshot.payload = address
                    snapshot.count = max(0, clamped)
                    snapshot.requestId = SystemClock.elapsedRealtime()
                    snapshot.pending = true
                    return
                }
                snapshot.take()
            }
        }

        @JvmStatic
        fun clearDurationSnapshot(reason: String) {
            // The log line is written only when take() returns true.
            if (durationSnapshot.take()) {
                AppLog.logMessage("BK_RECORD_TIMER event=duration_snapshot_cleared,reason=$reason")
            }
        }
    }

    override fun bindListeners() {
        binding!!.downloadView.setOnMediaImportClickListener(ClickDispatcher(this, 9))
    }

    /**
     * Order matters here: stateViewModel is bound before the recover, observe and sync steps,
     * which dereference it. The count label shows 0 until the records load.
     */
    override fun initView() {
        // Registered here and unregistered in onDestroy; onLocalMediaRefreshEvent and
        // onFileReNameEvent depend on it.
        EventBus.getDefault().register(this)
        binding!!.bindRecord(uiListener)
        bindRecordStateViewModel()
        recoverInterruptedRecordState()
        registerRecordLifecycleStateObserver()
        synchronizeRecordBleConnectionState()
        binding!!.countText.text = String.format(
            ResourceStrings.getStringResource(this, R.string.record_total),
            0,
        )
        binding!!.iconThree.setEnabled(false)
        binding!!.iconThree.setImageTintList(
            ColorStateList.valueOf(getColor(R.color.transparent_white_40)),
        )
        configureRecordListAdapter()
        configureRecordListRecycler()
        configureRecordPermissionLauncher()
        configureRecordListAdapterCallbacks()
        showRecordGuideIfNeeded()
        initDurationTicker()
    }

    override fun onDestroy() {
        // Set first, so isCurrentRequest rejects any start callback that arrives during teardown.
        markActivityDestroyed()
        // Increments requestCounter and removes the start timers; bumping sessionId and the cancel
        // calls below then retire any BK query, bootstrap or stop tasks still posted on
        // mainHandler.
        invalidateStartRequest("activity_destroyed")
        sessionId++
        sessionActive = false
        cancelQueryTask("activity_destroyed")
        cancelBootstrap("activity_destroyed")
        cancelStopConfirmation("activity_destroyed")
        super.onDestroy()
        // Runs after super.onDestroy and clears the ticker's handler, runnable and listener.
        releaseDurationTicker()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        PhoneStateReceiver.syncCallState()
        // Iterates over a copy so that changes to pendingPositions during notification cannot
        // disturb the loop.
        val pending = ArrayList<Int>(pendingPositions)
        pending.forEach { pos ->
            recordAdapter.notifyItemChanged(pos)
        }
    }

    override fun loadData() {
        observeRecordConnectionAndCallState()
        observeRecordListAndLoad()
        observeActivityAndDownloadState()
    }

    /**
     * Checks run in this order: video recording, phone call, a non-IDLE state, the device already
     * recording, low battery, then resource deferral. Only when all pass is a new request id
     * issued, the state set to STARTING, a 10 s timeout posted and startAudio sent.
     */
    fun startRecord() {
        if (isVideoRecordingUi()) {
            AppLog.logMessage("RecordListActivity startRecord blocked by video recording")
            return
        }
        if (isPhoneCallActiveUi()) {
            AppLog.logMessage("RecordListActivity startRecord blocked by phone call")
            return
        }
        val currentState: RecordState = getRecordState()
        if (currentState != RecordState.IDLE) {
            AppLog.logMessage("RECORD_SESSION event=start_ignored,state=$currentState")
            return
        }
        val status: RunningStatus? = StatusHolder.instance.notifier.value as RunningStatus?
        if (status != null && status.audioRecording) {
            AppLog.logMessage("RECORD_SESSION event=same_task_recovered,source=local_status")
            updateRecordState(true, true)
            return
        }
        if (isLowBatteryForRecord()) {
            AppLog.logMessage(
                "RecordListActivity startRecord blocked by low battery, battery=" +
                    DeviceCache.getDeviceBattery() + ", minimum=10",
            )
            ToastUtils.showToast(this, R.string.record_low_battery)
            return
        }
        val bk = BtConnectionRegistry.manager
        val otherBusy = status != null && status.videoRecording
        // On a BK device with video recording, the conflict is left to the device and the resource
        // check is skipped. Otherwise a true result from deferStartUntilResource stops the start
        // here.
        if (bk.isBkDevice && otherBusy) {
            AppLog.logMessage("RecordListActivity startAudio video conflict delegated to BK device")
        } else if (deferStartUntilResource()) {
            return
        }
        // Pre-increment: with the counter at 4 this request gets id 5, and both the timeout and
        // the command callback carry 5.
        val requestId = ++requestCounter
        startRetryCount = 0
        transitionState(RecordState.STARTING, "start_requested")
        // Any earlier timeout is removed, so at most one start timeout is pending at a time.
        startTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            startTimeoutTask = null
        }
        val timeout = RecordTimeoutTask(this, requestId, 1)
        startTimeoutTask = timeout
        mainHandler.postDelayed(timeout, 10000L)
        AppLog.logMessage("RECORD_SESSION event=start_requested,requestId=$requestId")
        bk.startAudio(0, CommandCallback2(this, requestId, 2))
    }

    /**
     * Does nothing unless requestId is still current. Only the first call per request sends
     * queryAudioState with an 8 s timeout; later calls only merge finishIfIdle.
     */
    fun queryStartState(requestId: Long, finishIfIdle: Boolean) {
        if (isCurrentRequest(requestId)) {
            this.finishIfIdle = this.finishIfIdle or finishIfIdle
            if (!startQueryPending) {
                startQueryPending = true
                startQueryTask?.let {
                    mainHandler.removeCallbacks(it)
                    startQueryTask = null
                }
                val task = RecordTimeoutTask(this, requestId, 3)
                startQueryTask = task
                mainHandler.postDelayed(task, 8000L)
                AppLog.logMessage("RECORD_SESSION event=start_query,requestId=$requestId,finishIfIdle=$finishIfIdle")
                BtConnectionRegistry.manager.queryAudioState(AudioStateForwarder(this, requestId, 1))
            }
        }
    }

    fun updateRecordState(isRecord: Boolean, isBk: Boolean) {
        LogFormatter.logBoolean("updateRecordState: ", isRecord)
        // A "not recording" report during STARTING is dropped, so it cannot cancel a start that is
        // in flight; a "recording" report during STOPPING is dropped for the same reason.
        if (!isRecord && getRecordState() == RecordState.STARTING) {
            AppLog.logMessage("RECORD_SESSION event=state_false_ignored,state=STARTING")
            return
        }
        if (isRecord && getRecordState() == RecordState.STOPPING) {
            AppLog.logMessage("RECORD_SESSION event=state_true_ignored,state=STOPPING")
            return
        }
        val bk: AiModule = BtConnectionRegistry.manager
        // BK devices use the session, bootstrap and query logic in updateBkRecordState instead of
        // the simple path below.
        if (bk.isBkDevice) {
            updateBkRecordState(isRecord, isBk)
            return
        }
        // markRecordingStarted already moves the state to RECORDING, since STOPPING was excluded
        // above. With isBk set, the device's audio state is also queried before returning.
        if (isRecord) {
            markRecordingStarted("feature_state")
            ensureDurationStarted()
            if (isBk) {
                bk.queryAudioState(AudioStateQueryCallback(this))
                return
            }
            ensureDurationStarted()
            transitionState(RecordState.RECORDING, "record_state_started")
            return
        }
        // A stop report resets the state to IDLE and halts the ticker; durationTicker must already
        // exist here.
        transitionState(RecordState.IDLE, "record_state_stopped")
        durationTicker!!.stop()
    }

    fun updateVideoRecordingState(isRecording: Boolean) {
        LogFormatter.logBoolean("RecordListActivity updateVideoRecordingState videoRecording: ", isRecording)
        stateViewModel!!.videoRecording.set(isRecording)
        refreshRecordEnabled()
    }

    /**
     * Allows at most one duration query per active session. The session and query ids are captured
     * together, and the query is guarded by an 8 s QueryTimeoutTask.
     */
    fun startDurationQuery() {
        if (!sessionActive || queryInProgress) {
            AppLog.logMessage(
                "BK_RECORD_TIMER event=query_skipped,session=" + sessionId +
                    ",active=" + sessionActive + ",inProgress=" + queryInProgress,
            )
            return
        }
        val session = sessionId
        val query = ++queryCounter
        queryInProgress = true
        val timeout = QueryTimeoutTask(this, session, query)
        queryTimeoutTask = timeout
        mainHandler.postDelayed(timeout, 8000L)
        AppLog.logMessage("BK_RECORD_TIMER event=query_started,session=$session,query=$query")
        BtConnectionRegistry.manager.queryAudioState(
            AudioStateDispatchCallback(this, session, query),
        )
    }

    /**
     * Sets the displayed seconds and, on BK devices, saves them as the snapshot. If the ticker is
     * stopped, lastTickMillis is stamped first so the first tick measures from now, and then
     * ticking starts.
     */
    fun applyRecordedSeconds(seconds: Int) {
        LogFormatter.logInt(seconds, "recordedSeconds: ")
        durationTicker!!.setSeconds(seconds)
        if (BtConnectionRegistry.manager.isBkDevice) {
            saveDurationSnapshot(seconds)
        }
        val ticker = durationTicker!!
        if (!ticker.isRunning) {
            ticker.lastTickMillis = SystemClock.elapsedRealtime()
            ticker.isRunning = true
            ticker.handler.post(ticker.tickRunnable)
        }
    }

    fun bindRecordStateViewModel() {
        stateViewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras,
        ).get(RecordStateViewModel::class.java)
        binding!!.bindListener(stateViewModel)
    }

    fun markActivityDestroyed() {
        destroyed = true
    }

    // The field is set while recording is not possible: no BLE link, a phone call or video recording.
    fun refreshRecordEnabled() {
        // A null bleConnected counts as disconnected, since true != null; for example, before the
        // first BLE report, blocked is true.
        val blocked = true != stateViewModel!!.bleConnected.get() ||
            true == stateViewModel!!.phoneCall.get() ||
            true == stateViewModel!!.videoRecording.get()
        stateViewModel!!.recordEnabled.set(blocked)
    }

    /**
     * Always writes the state but logs only real changes. busy is true for STARTING and STOPPING.
     * recordActive is set to true for RECORDING and STOPPING, set to false for IDLE, and left
     * unchanged for STARTING.
     */
    fun transitionState(state: RecordState, reason: String) {
        val old: RecordState = getRecordState()
        if (old != state) {
            val sb = StringBuilder()
            sb.append("RECORD_SESSION event=state_transition,from=").append(old)
            sb.append(",to=").append(state).append(",reason=").append(reason)
            AppLog.logMessage(sb.toString())
        }
        stateViewModel!!.state.set(state)
        stateViewModel!!.busy.set(
            state === RecordState.STARTING || state === RecordState.STOPPING,
        )
        when (state) {
            RecordState.RECORDING, RecordState.STOPPING ->
                stateViewModel!!.recordActive.set(true)
            RecordState.IDLE -> {
                stateViewModel!!.recordActive.set(false)
            }
            else -> Unit
        }
    }

    fun handleImportTask(task: MediaDownloadEvent?, interrupted: Boolean) {
        if (task != null) {
            val type: Int = task.type
            // The synchronized block claims the task once by setting downloadPaused, and only when
            // success paths exist; only the claiming caller reloads the records and clears
            // importBlocked.
            if (type == 8 || type == 7) {
                val claimed = synchronized(task) {
                    if (task.downloadPaused || task.downloadSuccessPathList.isNullOrEmpty()) {
                        false
                    } else {
                        task.downloadPaused = true
                        true
                    }
                }
                if (claimed) {
                    importBlocked = false
                    viewModel!!.loadRecords()
                    // Tagged with this activity's name, so that onLocalMediaRefreshEvent here
                    // skips it instead of reloading a second time.
                    EventBus.getDefault().post(NamedFlag("RecordListActivity", false))
                }
            }
            // The failure path runs only for type 8 while feature scope 3 is active and tryClaim
            // succeeds, so each failed task shows at most one dialog.
            if (interrupted) {
                val feature: MediaFeatureState? =
                    MediaImportSessionState.instance.publisher.value as MediaFeatureState?
                if (feature == null || !feature.isScopeActive(3) || type != 8) {
                    return
                }
                if (!task.tryClaim()) {
                    return
                }
                logAnalyticsEvent(null, "import_failed")
                when (task.wifiEnableErrorCode) {
                    1 -> showRetryDialog()
                    3 -> deferOnDeviceBusy()
                    4 -> {
                        if (task.failureSource == 3) showBindingLostDialog()
                    }
                    else -> Unit
                }
            }
        }
    }

    fun configureRecordPermissionLauncher() {
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it is done during view setup.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            RecordListCallbacks(this) as ActivityResultCallback<ActivityResult>,
        )
    }

    /**
     * Applies only while STARTING or RECORDING, and negative values become 0. If the ticker is
     * stopped, it starts from the device value; if it is running, the time only moves forward.
     * Example: local 12 s and device 15 s gives 15; device 10 s is ignored.
     */
    fun syncDeviceDuration(seconds: Int) {
        val state = getRecordState()
        if (state != RecordState.STARTING && state != RecordState.RECORDING) {
            AppLog.logMessage("RECORD_SESSION event=duration_stale_ignored,state=" + getRecordState())
            return
        }
        val incoming = max(0, seconds)
        if (durationTicker == null) return
        if (!durationTicker!!.isRunning) {
            applyRecordedSeconds(incoming)
            return
        }
        val local = (durationTicker!!.elapsedMillis / 1000L).toInt()
        if (incoming > local) {
            AppLog.logMessage("RECORD_SESSION event=duration_forward_sync,localSeconds=$local,deviceSeconds=$incoming")
            durationTicker!!.setSeconds(incoming)
            return
        }
        AppLog.logMessage("RECORD_SESSION event=duration_backward_ignored,localSeconds=$local,deviceSeconds=$incoming")
    }

    fun cancelQueryTask(reason: String) {
        // The active flag is computed before clearing, so the cancellation is logged only when a
        // query or timeout actually existed.
        val active = queryInProgress || queryTimeoutTask != null
        queryCounter++
        queryInProgress = false
        queryTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            queryTimeoutTask = null
        }
        if (active) {
            AppLog.logMessage("BK_RECORD_TIMER event=query_cancelled,reason=$reason")
        }
    }

    /**
     * Clears the retry count and removes the posted BindingCodeTask, so that
     * scheduleBootstrapRecovery can post again later.
     */
    fun cancelBootstrap(reason: String) {
        val active = bootstrapActive || bootstrapTask != null
        bootstrapActive = false
        bootstrapRetryCount = 0
        bootstrapTask?.let {
            mainHandler.removeCallbacks(it)
            bootstrapTask = null
        }
        if (active) {
            AppLog.logMessage("BK_RECORD_TIMER event=duration_bootstrap_cancelled,reason=$reason")
        }
    }

    /**
     * Bumps stopCounter and removes both stop tasks; it is logged only when something was pending.
     */
    fun cancelStopConfirmation(reason: String) {
        val active =
            stopConfirmTask != null || stopTimeoutTask != null || stopConfirmPending || stopPending
        stopCounter++
        stopPending = false
        stopConfirmPending = false
        stopConfirmTask?.let {
            mainHandler.removeCallbacks(it)
            stopConfirmTask = null
        }
        stopTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            stopTimeoutTask = null
        }
        if (active) {
            AppLog.logMessage("BK_RECORD_TIMER event=stop_confirmation_cancelled,reason=$reason")
        }
    }

    fun refreshSelectionUi() {
        // Delete is enabled only when at least one row is selected. For an empty list, all returns
        // true, so the toggle label shows cancel.
        val count = recordAdapter.items.filter { item -> (item as Record).isSelect }.size
        binding!!.nameText.isEnabled = count > 0
        binding!!.nameText.setTextColor(
            getColor(if (count > 0) R.color.red else R.color.transparent_white_40),
        )
        binding!!.durationText.text = if (selectionMode) {
            String.format(getString(R.string.selected_count), count)
        } else {
            getString(R.string.batch_manage)
        }
        allChecked = recordAdapter.items.all { r -> (r as Record).isSelect }
        binding!!.sizeText.setText(
            if (allChecked) R.string.cancel else R.string.select_all,
        )
        binding!!.countText.text = String.format(
            ResourceStrings.getStringResource(this, R.string.record_total),
            recordAdapter.items.size,
        )
    }

    fun configureRecordListAdapterCallbacks() {
        recordAdapter.clickListener = RecordListCallbacks(this) as ViewCallback
        recordAdapter.clickListener = RecordItemClickListener(this, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalMediaRefreshEvent(event: NamedFlag?) {
        // Events with enabled set are ignored, and so are events this activity posted itself; a
        // null event still triggers a reload.
        if (event != null && event.enabled) return
        if (event != null && Objects.equals(event.name, "RecordListActivity")) {
            AppLog.logDebug("RecordListActivity", "onLocalMediaRefreshEvent: skip self refresh")
            return
        }
        AppLog.logDebug(
            "RecordListActivity",
            "onLocalMediaRefreshEvent: refresh record list, source=" +
                if (event == null) null else event.name,
        )
        viewModel!!.loadRecords()
    }

    fun configureRecordListRecycler() {
        binding!!.recordList.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false,
        )
        binding!!.recordList.adapter = recordAdapter
        val itemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.bg_record_edge)
        // Throws IllegalArgumentException if the divider drawable cannot be resolved.
        requireNotNull(dividerDrawable) { "Drawable cannot be null." }
        itemDecoration.setDrawable(dividerDrawable)
        binding!!.recordList.addItemDecoration(itemDecoration)
        // With no item animator, notifyItemChanged rebinds rows without an animation.
        binding!!.recordList.itemAnimator = null
    }

    fun configureRecordListAdapter() {
        recordAdapter.setUseEmpty(true)
        recordAdapter.setEmptyView(this, R.layout.record_file_item)
    }

    fun showRecordGuideIfNeeded() {
        val prefs = PrefsHolder.prefs
        if (!(prefs.preferences as SharedPreferences).getBoolean("is_show_record_guide", false)) {
            // The flag is written before the guide is launched, so the guide is shown only once
            // even if it is closed right away.
            prefs.putBoolean("is_show_record_guide", true)
            startActivity(Intent(this, RecordingGuideActivity::class.java))
        }
    }

    /**
     * The battery level is checked only after at least one battery report has arrived. Example: a
     * reported 9 blocks recording, while 10 does not.
     */
    fun isLowBatteryForRecord(): Boolean {
        return BatteryListenerHolder.listener.hasReceivedBattery &&
            DeviceCache.getDeviceBattery() < 10
    }

    /**
     * A stop ends the session. A start is ignored while a stop is pending. A cold start (no active
     * session, no local start in flight, and isBk set) tries to resume from the saved snapshot;
     * otherwise a new session starts at 0, or a stopped ticker restarts at 0.
     */
    fun updateBkRecordState(isRecord: Boolean, isBk: Boolean) {
        if (!isRecord) {
            stopSession("record_state_stopped")
            return
        }
        if (stopPending) {
            AppLog.logMessage("BK_RECORD_TIMER event=recording_state_ignored,reason=stop_pending")
            return
        }
        val rid = getRecordState() == RecordState.STARTING
        val active = sessionActive
        val cold = !active && !rid && isBk
        if (cold) {
            // Resume from the saved device duration if it belongs to the current device.
            val snapshot = durationSnapshot
            val address = DeviceCache.getPref("device_address")
            val stored = synchronized(snapshot) {
                // The snapshot is used only if it is pending and was saved for the current device
                // address; any other pending snapshot is discarded and -1 is returned.
                if (snapshot.pending && !TextUtils.isEmpty(address) &&
                    (snapshot.payload as String).equals(address, ignoreCase = true)
                ) {
                    // Adds the whole seconds passed since the save. Example: count 30 saved 12.7 s
                    // ago gives 42.
                    val elapsed = max(0L, SystemClock.elapsedRealtime() - snapshot.requestId) / 1000L
                    val total = snapshot.count + elapsed
                    // Clamped so that a very large sum cannot overflow Int.
                    if (total > 2147483647L) Int.MAX_VALUE else total.toInt()
                } else {
                    if (snapshot.pending) {
                        snapshot.take()
                    }
                    -1
                }
            }
            val probe = stored < 0
            cancelBootstrap("restart")
            bootstrapActive = true
            // With no usable snapshot, the duration text is blanked while bootstrap waits for the
            // device to report.
            if (probe) {
                stateViewModel!!.deviceDuration.set("")
            }
            AppLog.logMessage("BK_RECORD_TIMER event=duration_bootstrap_started,localSnapshot=${!probe}")
            if (stored >= 0) {
                AppLog.logMessage("BK_RECORD_TIMER event=duration_restored,deviceSeconds=$stored")
                applyRecordedSeconds(stored)
            }
        } else if (rid) {
            cancelBootstrap("local_start")
        }
        markRecordingStarted("bk_feature_state")
        // A new session bumps sessionId. A cold start does not reset the ticker to 0, because
        // either the restored seconds or the bootstrap already supply the value.
        if (!active) {
            sessionActive = true
            sessionId++
            AppLog.logMessage("BK_RECORD_TIMER event=session_started,session=$sessionId")
            if (!cold) {
                applyRecordedSeconds(0)
            }
        } else if (!durationTicker!!.isRunning && !bootstrapActive) {
            AppLog.logMessage("BK_RECORD_TIMER event=timer_restarted,session=$sessionId")
            applyRecordedSeconds(0)
        }
        transitionState(RecordState.RECORDING, "bk_record_state_started")
        if (isBk) {
            startDurationQuery()
        }
    }

    /**
     * Starts the ticker at 0 only while STARTING or RECORDING and only if it exists and is
     * stopped.
     */
    fun ensureDurationStarted() {
        val s: RecordState = getRecordState()
        if (s !== RecordState.STARTING && s !== RecordState.RECORDING) return
        val ticker = durationTicker
        if (ticker != null && !ticker.isRunning) {
            applyRecordedSeconds(0)
        }
    }

    fun stopSession(reason: String) {
        // Computed before resetSession clears these flags, so that the session end is still
        // logged.
        val hadSession =
            sessionActive || queryInProgress || durationTicker?.isRunning == true
        val ended = sessionId
        clearDurationSnapshot(reason)
        resetSession(reason)
        if (hadSession) {
            AppLog.logMessage("BK_RECORD_TIMER event=session_ended,session=$ended,reason=$reason")
        }
    }

    /**
     * Dropping the handler, runnable and listener means the ticker keeps no link back to this
     * activity.
     */
    fun releaseDurationTicker() {
        val ticker = durationTicker
        if (ticker != null) {
            ticker.stop()
            ticker.handler = null
            ticker.tickRunnable = null
            ticker.listener = null
        }
    }

    fun observeRecordListAndLoad() {
        viewModel!!.records.observe(this, RecordListObserver(this, 3))
        viewModel!!.pendingRecords.observe(this, RecordListObserver(this, 4))
        StorageInfoHolder.callback.storageState.observe(
            this,
            RecordListObserver(this, 5),
        )
        viewModel!!.loadRecords()
    }

    fun observeActivityAndDownloadState() {
        MediaImportSessionState.instance.observe(this, RecordListObserver(this, 6))
        val downloader = DownloadHolder.session
        // An import that is already running blocks imports until handleImportTask claims a
        // finished task.
        if (downloader.hasActiveSession()) {
            importBlocked = true
        }
        val taskState = downloader.eventChannel
        importTask = taskState.value as MediaDownloadEvent?
        taskState.observe(this, RecordListObserver(this, 7))
        handleImportTask(importTask, false)
        val finished = downloader.sessionStateFlow
        finished.observe(this, LiveDataObserver(this, downloader, 0))
        if (true == finished.value) {
            MediaDownloadSession.logPendingResumeSkipped()
        }
        // The screen stays on while the download session flow is not true.
        if (true == finished.value) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val runningStatus = StatusHolder.instance.notifier
        runningStatus.observe(this, RecordListObserver(this, 0))
        // The current running status is applied right away, passing isBk as true, so the UI does
        // not wait for the next emission.
        val status: RunningStatus = runningStatus.value as RunningStatus? ?: return
        updateVideoRecordingState(status.videoRecording)
        updateRecordState(status.audioRecording, true)
    }

    fun deferOnDeviceBusy() {
        val callbacks = DeviceCallbacks("RecordListActivity", 5)
        callbacks.pending = RecordListRunnable(this, 0)
        ServiceHolder.sharedManager.deferOnDeviceBusy(
            this,
            this,
            ValidationJob(callbacks),
        )
    }

    fun deferStartUntilResource(): Boolean {
        val callbacks = DeviceCallbacks("RecordListActivity", 1)
        callbacks.pending = RecordListRunnable(this, 1)
        return ServiceHolder.sharedManager.tryHandleLocalStatus(
            this,
            this,
            ValidationJob(callbacks),
        )
    }

    fun registerRecordLifecycleStateObserver() {
        lifecycle.addObserver(lifecycleGuard)
    }

    /**
     * After the increment, every callback that carries the previous id fails isCurrentRequest. The
     * logged requestId is the new counter value.
     */
    fun invalidateStartRequest(reason: String) {
        requestCounter++
        startTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            startTimeoutTask = null
        }
        startQueryTask?.let {
            mainHandler.removeCallbacks(it)
            startQueryTask = null
        }
        startQueryPending = false
        finishIfIdle = false
        startRetryCount = 0
        val sb = StringBuilder()
        sb.append("RECORD_SESSION event=start_invalidated,reason=").append(reason)
            .append(",requestId=").append(requestCounter)
        AppLog.logMessage(sb.toString())
    }

    /**
     * sessionId is bumped before the cancel calls, so tasks from the ended session carry an old
     * id. The state then goes to IDLE and the ticker stops.
     */
    fun resetSession(reason: String) {
        sessionId++
        sessionActive = false
        cancelQueryTask(reason)
        cancelBootstrap(reason)
        cancelStopConfirmation(reason)
        transitionState(RecordState.IDLE, reason)
        durationTicker?.stop()
    }

    fun showRetryDialog() {
        val b = AlertDialogBuilder(this)
        b.title = getString(R.string.media_wifi_connect_failed)
        b.cancelable = true
        b.setPositiveButton(R.string.action_ok, DialogAction(2))
        b.show()
    }

    /**
     * The ticker runs on the main looper and reports through RecordListHolder.
     */
    fun initDurationTicker() {
        val ticker = DurationTicker()
        ticker.handler = Handler(Looper.getMainLooper())
        ticker.tickRunnable = DispatchRunnable(ticker, 1)
        ticker.elapsedMillis = 0L
        ticker.isRunning = false
        durationTicker = ticker
        ticker.listener = RecordListHolder(this)
    }

    /**
     * Does nothing while STOPPING. Otherwise it clears all start timers and flags, cancels any
     * stop confirmation, and moves the state to RECORDING.
     */
    fun markRecordingStarted(reason: String) {
        if (getRecordState() === RecordState.STOPPING) {
            return
        }
        startTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            startTimeoutTask = null
        }
        startQueryTask?.let {
            mainHandler.removeCallbacks(it)
            startQueryTask = null
        }
        startQueryPending = false
        finishIfIdle = false
        startRetryCount = 0
        cancelStopConfirmation("record_started")
        bleDisconnected = false
        transitionState(RecordState.RECORDING, reason)
    }

    fun checkDownloadRequirements() {
        val ex = viewModel!!
        val wifiEnabled = ex.wifiManager.isWifiEnabled
        val pending = ex.pendingRecords
        // Wi-Fi off posts 2 and battery below 30 posts 1, and each of these stops the check. Low
        // storage posts 3 but continues.
        if (!wifiEnabled) {
            AppLog.logDebug(
                "record",
                "event=download_requirement_failed,reason=wifi_disabled",
            )
            pending.setValue(2)
            return
        }
        if (DeviceCache.getDeviceBattery() < 30) {
            AppLog.logDebug(
                "record",
                "event=download_requirement_failed,reason=low_battery",
            )
            pending.setValue(1)
            return
        }
        if (com.bumptech.glide.MediaStorageHelpers.isStorageLow(applicationContext, 4194304000L)) {
            AppLog.logDebug(
                "record",
                "event=download_requirement_warning,reason=low_storage",
            )
            pending.setValue(3)
        }
        val callbacks = DeviceCallbacks("RecordListActivity", 5)
        callbacks.pending = RecordListRunnable(this, 0)
        // If the local status check does not take over, a download is attempted. importBlocked is
        // set when one starts or a session already exists.
        if (!ServiceHolder.sharedManager.tryHandleLocalStatus(this, this, ValidationJob(callbacks))) {
            if (!MediaImportSessionState.instance.tryStartDownload("RecordListActivity")) {
                if (!DownloadHolder.session.hasActiveSession()) {
                    return
                }
            }
            importBlocked = true
            return
        }
    }

    fun getRecordState(): RecordState {
        // A null state is read as IDLE.
        return stateViewModel!!.state.get() as RecordState? ?: RecordState.IDLE
    }

    fun recoverInterruptedRecordState() {
        // onDestroy removed the start and stop timers, so a recreated activity could not leave
        // STARTING or STOPPING on its own.
        if (getRecordState() === RecordState.STARTING ||
            getRecordState() === RecordState.STOPPING
        ) {
            transitionState(RecordState.IDLE, "view_recreated")
        }
    }

    fun isVideoRecordingUi(): Boolean {
        return true == stateViewModel!!.videoRecording.get()
    }

    fun showBindingLostDialog() {
        val message = getString(R.string.record_binding_lost)
        val b = AlertDialogBuilder(this)
        b.title = message
        b.cancelable = true
        b.setPositiveButton(R.string.action_ok, DialogAction(2))
        b.show()
    }

    fun isPhoneCallActiveUi(): Boolean {
        return true == stateViewModel!!.phoneCall.get()
    }

    /**
     * Ignored unless the request is current. It clears the start bookkeeping, drops the snapshot
     * and resets the session. Code 8 posts 5 and code 9 posts 4 to pendingRecords; any other code
     * posts nothing.
     */
    fun handleStartFailed(code: Int, requestId: Long) {
        if (!isCurrentRequest(requestId)) {
            return
        }
        startTimeoutTask?.let {
            mainHandler.removeCallbacks(it)
            startTimeoutTask = null
        }
        startQueryTask?.let {
            mainHandler.removeCallbacks(it)
            startQueryTask = null
        }
        startQueryPending = false
        finishIfIdle = false
        startRetryCount = 0
        bleDisconnected = false
        clearDurationSnapshot("start_failed")
        resetSession("start_failed")
        AppLog.logError("RECORD_SESSION", "RECORD_SESSION event=start_failed,requestId=$requestId,code=$code")
        if (code == 8) {
            viewModel!!.pendingRecords.postValue(5)
        } else if (code == 9) {
            viewModel!!.pendingRecords.postValue(4)
        }
    }

    /**
     * True only if the activity is alive, the id is the latest, and the state is STARTING or
     * RECORDING.
     */
    fun isCurrentRequest(requestId: Long): Boolean {
        return !destroyed && requestId == requestCounter &&
            (getRecordState() == RecordState.STARTING || getRecordState() == RecordState.RECORDING)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileReNameEvent(ev: FileRenameEvent?) {
        var pos = -1
        if (ev != null) {
            val originPath: String? = ev.oldPath
            // Rows are matched by the old path against the file, source and target paths; when
            // there is no old path, the event's position is used.
            if (!TextUtils.isEmpty(originPath)) {
                val findIdx = recordAdapter.items.indices.firstOrNull { i ->
                    val r = recordAdapter.items[i] as Record? ?: return@firstOrNull false
                    TextUtils.equals(originPath, r.filePath) ||
                        TextUtils.equals(originPath, r.sourcePath) ||
                        TextUtils.equals(originPath, r.targetPath)
                }
                pos = findIdx ?: -1
            } else {
                pos = ev.position
            }
        }
        if (pos >= 0) {
            val record: Record? = recordAdapter.getItem(pos) as Record?
            if (record != null) {
                record.setFileName(ev!!.name)
                val newPath: String? = ev.newPath
                /**
                 * A non-empty new path replaces all three paths, so that later renames still match
                 * this row.
                 */
                if (!TextUtils.isEmpty(newPath)) {
                    record.setFilePath(newPath)
                    record.setSourcePath(newPath)
                    record.setTargetPath(newPath)
                }
                recordAdapter.notifyItemChanged(pos)
            }
        }
    }

    fun logStaleStartCallback(requestId: Long, type: String) {
        val sb = StringBuilder()
        sb.append("RECORD_SESSION event=start_callback_stale,callback=").append(type)
        sb.append(",requestId=").append(requestId).append(",currentRequestId=").append(requestCounter)
        sb.append(",state=").append(getRecordState())
        AppLog.logMessage(sb.toString())
    }

    /**
     * Keeps at most one task pending and only while bootstrapping. The first two retries wait 500
     * ms; after that the count stays at 2, the retry is marked exhausted, and each further retry
     * waits 5000 ms with a warning.
     */
    fun scheduleBootstrapRecovery(session: Long, reason: String) {
        if (!bootstrapActive) return
        if (bootstrapTask != null) return
        val exhausted = bootstrapRetryCount >= 2
        if (!exhausted) {
            bootstrapRetryCount++
        }
        val delay = if (exhausted) 5000L else 500L
        if (exhausted) {
            val sb = StringBuilder()
            sb.append("BK_RECORD_TIMER event=duration_bootstrap_recovery_scheduled,session=")
            sb.append(session).append(",reason=").append(reason)
            AppLog.logWarnDefault(sb.toString())
        }
        val task = BindingCodeTask(
            this,
            session,
            bootstrapRetryCount,
            exhausted,
            reason,
        )
        bootstrapTask = task
        mainHandler.postDelayed(task, delay)
    }

    fun synchronizeRecordBleConnectionState() {
        val connected = BleSessionHolder.manager.isConnected()
        stateViewModel!!.bleConnected.set(connected)
        refreshRecordEnabled()
        // On disconnect, the start request is invalidated and the session reset, so no timer
        // survives without a link.
        if (!connected) {
            invalidateStartRequest("ble_disconnected")
            bleDisconnected = false
            resetSession("ble_disconnected")
        }
    }

    fun observeRecordConnectionAndCallState() {
        BleSessionHolder.manager.connectionState.observe(
            this,
            RecordListObserver(this, 1),
        )
        // The call state is synced right after observing, so the current call state is applied at
        // once.
        PhoneStateReceiver.observeState(this, RecordListObserver(this, 2))
        PhoneStateReceiver.syncCallState()
    }
}
