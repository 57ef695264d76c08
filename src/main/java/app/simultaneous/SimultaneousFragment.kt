/*
 * Runs a simultaneous-interpretation session on a Bluetooth-connected device from a bottom sheet,
 * starting, pausing, stopping and finishing it through the shared BtConnectionRegistry manager and
 * showing the result on one start/stop button. The session state lives in a set of flags
 * (isActive, isPaused, isStopPending, isStopping, isFinishing). Each entry point checks them
 * first, so repeated or late calls do nothing. loadData connects the view-model streams and
 * LiveData to the view and then requests a start. requestStart may pass through a release gate or
 * a validation step before beginInterpretation sends the device command. When the device is not
 * connected, each command path calls its own failure handler with -1 instead of waiting for a
 * callback.
 */
package app.simultaneous

import com.dravelio.glasses.R
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.functions.Functions

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import io.reactivex.rxjava3.disposables.CompositeDisposable
import library.ActionCallback
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.base.BindingViewModelBottomSheet
import app.bluetooth.BtConnectionRegistry
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.callback.DelayedCallback
import app.callback.DeviceCallbacks
import app.databinding.BaseScrollBinding
import app.binding.BkEventListener
import app.util3.AlertDialogBuilder
import dispatch.DispatchRunnable
import java.util.concurrent.TimeUnit
import app.live.VersionedLiveData
import app.log.AppLog
import phonestate.PhoneStateReceiver
import presenter.StopTask
import app.task.AiSessionController
import app.task.AiSessionReleaseGate
import fallback.LutFallbackTask
import app.status.revalidate.ServiceHolder
import app.status.revalidate.ValidationJob
import translation.dialogue.NetworkStateViewModel
import app.firmware.ota.OtaDialog

/**
 * The session lifecycle is driven by the flags below, and every handler checks them before
 * touching the binding or the device.
 */
open class SimultaneousFragment : BindingViewModelBottomSheet<BaseScrollBinding, SimultaneousPresenter>() {

    /**
     * When connected, sends the stop with SimultaneousCommandCallback(this, 1). Otherwise it logs
     * a -1 failure and calls resumeUpdates directly, so the paused state still clears when there
     * is no device.
     */
    fun stopSimultaneous() {
        val manager = BtConnectionRegistry.manager
        val callback = SimultaneousCommandCallback(this, 1)
        val connected = BkEventListener.INSTANCE.isConnected()
        if (connected) {
            manager.stopSimultaneous(callback)
        }
        if (!connected) {
            AppLog.logTrace("stopSimultaneous onFailure: -1")
            resumeUpdates()
        }
    }

    /**
     * Set while a pause or stop is in progress. resumeUpdates clears it, and updateButtonState
     * keeps the button disabled while it is true.
     */
    var isPaused: Boolean = false
    /**
     * Taken from elapsedRealtime when the start is sent, so it is monotonic and unaffected by
     * wall-clock changes.
     */
    @JvmField var startTimeMs: Long = 0L
    /**
     * True from the start command until onStartFailure. It blocks a second beginInterpretation and
     * disables the button.
     */
    @JvmField var isActive: Boolean = false
    @JvmField var callState: Int = 0
    @JvmField var inCall: Boolean = false
    @JvmField var isBlocked: Boolean = false
    @JvmField var deviceCleanupPending: Boolean = false
    /**
     * Guards stopInterpretation so the stop task is queued at most once.
     */
    var isStopping: Boolean = false
    /**
     * Once set by stopInterpretation or showErrorDialog, canStart returns false and most handlers
     * return early, so no new session starts.
     */
    var isFinishing: Boolean = false
    var errorDialog: OtaDialog? = null
    /**
     * Records the last value passed to requestStart, stored before any deferral.
     */
    @JvmField var lastRequestedStart: Boolean = false
    /**
     * When true, resumeUpdates posts updateRunnable once and clears the flag. The finishing paths
     * clear it without posting.
     */
    @JvmField var isUpdateScheduled: Boolean = false
    var sourceLanguageCode: String? = null
    var targetLanguageCode: String? = null
    /**
     * beginStopping and cancelPendingStop act only while this is true, and both clear it, so each
     * pending stop is handled once. It also blocks beginInterpretation and the validation branch
     * of requestStart.
     */
    @JvmField var isStopPending: Boolean = false
    /**
     * Records whether a session was running when finishing began. stopInterpretation copies
     * isActive into it.
     */
    var wasSimultaneous: Boolean = false
    /**
     * Passed to StopTask and, cut to Int, to DelayedCallback. requestStart runs validation only
     * while it is 0.
     */
    @JvmField var playbackPositionMs: Long = 0L

    var viewModel2: NetworkStateViewModel? = null
    @JvmField val updateRunnable = SimultaneousTask(this, 0)

    /**
     * Each finishing path calls cancelPendingStart on it, so a start deferred through
     * scheduleRelease does not run afterwards.
     */
    @JvmField val taskQueue = AiSessionReleaseGate(4)
    /**
     * Holds the two Flowable subscriptions from loadData and is cleared in onDestroyView. The
     * per-second interval goes into the base-class disposables instead.
     */
    val disposables3 = CompositeDisposable()

    var audioActive: Boolean = false
    val eventLogger = PhoneStateReceiver()
    val observerHolder = PhoneStateReceiver()

    val stateListener = ButtonClickHandler(this)
    /**
     * Main-looper handler for updateRunnable. Its callbacks are removed whenever the fragment
     * finishes or the view is destroyed.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A start is allowed only while the fragment is attached with a view, is neither finishing nor
     * stopping, and has no error dialog on screen.
     */
    fun canStart(): Boolean {
        if (isFinishing || isStopping || !isAdded || view == null) {
            return false
        }
        val dialog = errorDialog
        return dialog == null || !dialog.isShowing
    }

    /**
     * isPaused is cleared before the attachment check, so the flag resets even after the view is
     * gone. The button and any deferred update refresh only while attached.
     */
    fun resumeUpdates() {
        isPaused = false
        if (isFinishing || !isAdded || view == null) return
        updateButtonState()
        if (isUpdateScheduled) {
            isUpdateScheduled = false
            // Removing before posting leaves updateRunnable queued exactly once.
            mainHandler.removeCallbacks(updateRunnable)
            mainHandler.post(updateRunnable)
        }
    }

    fun updateButtonState() {
        // The button is enabled only when nothing is running, paused or finishing. Example:
        // isActive true with the other two false gives setEnabled(false).
        binding!!.setEnabled(!isFinishing && !isActive && !isPaused)
    }

    /**
     * A code of 0 counts as success and only resumes. Any other code, including -1 for no
     * connection, is logged and published to errorCode unless finishing, then escalates to
     * stopSimultaneous.
     */
    fun onPauseFailure(errorCode: Int) {
        if (errorCode == 0) {
            resumeUpdates()
            return
        }
        AppLog.logTrace("pauseSimultaneousInterpretation onFailure: $errorCode")
        if (isStopping || !isAdded || view == null) return
        if (!isFinishing) {
            viewModel!!.errorCode.setValue(errorCode)
        }
        stopSimultaneous()
    }

    fun onStartFailure(errorCode: Int) {
        // The flags reset before the attachment check, so a late failure still leaves isActive
        // false.
        isActive = false
        wasSimultaneous = false
        AppLog.logTrace("startSimultaneousInterpretation onFailure: $errorCode")
        if (isFinishing || !isAdded || view == null) return
        val currentBinding = binding!!
        currentBinding.iconView.setImageResource(R.drawable.ic_simultaneous_start)
        updateButtonState()
        // Code 9 goes to deferOnDeviceBusy with the same onFail task as requestStart's validation
        // but a different onPass task. Any other code, such as -1 when disconnected, is published
        // to errorCode.
        if (errorCode == 9) {
            val sharedManager = ServiceHolder.sharedManager
            val hostActivity = requireActivity()
            val viewLifecycleOwner: LifecycleOwner = getViewLifecycleOwner()
            val callbacks = DeviceCallbacks("SimultaneousFragment", 6)
            callbacks.onPass = SimultaneousTask(this, 3)
            callbacks.onFail = SimultaneousTask(this, 2)
            sharedManager.deferOnDeviceBusy(hostActivity, viewLifecycleOwner, ValidationJob(callbacks))
            return
        }
        viewModel!!.errorCode.setValue(errorCode)
    }

    fun hasTargetText(): Boolean {
        // Whether the footer holds text is passed to StopTask and decides whether onPause queues
        // its callback.
        val targetText = binding!!.footerText.text.toString()
        AppLog.logInfoDefault("SimultaneousFragment dismiss, tvTargetText = $targetText")
        return !TextUtils.isEmpty(targetText)
    }

    fun showErrorDialog(errorMessage: String?) {
        // Marking finishing first makes canStart and the handlers stop acting. Queued starts and
        // updates are dropped before beginStopping, which acts only if a stop is pending.
        isFinishing = true
        taskQueue.cancelPendingStart()
        mainHandler.removeCallbacks(updateRunnable)
        isUpdateScheduled = false
        if (isActive) {
            wasSimultaneous = true
        }
        updateButtonState()
        beginStopping()
        val dialog = errorDialog
        // A dialog is built only when none is showing, so repeated errors do not stack dialogs.
        // Because it is not cancelable, only its OK button closes it.
        if (dialog == null || !dialog.isShowing) {
            val builder = AlertDialogBuilder(requireContext())
            builder.message = errorMessage
            builder.setNeutralButton(R.string.action_ok, ActionCallback(this, 24))
            errorDialog = OtaDialog(builder)
            errorDialog!!.setCancelable(false)
            errorDialog!!.show()
        }
    }

    fun stopInterpretation() {
        // isStopping makes this idempotent. The device stop is sent without a callback, and only
        // when audio is active and the device is connected.
        if (isStopping) {
            return
        }
        isStopping = true
        taskQueue.cancelPendingStart()
        mainHandler.removeCallbacks(updateRunnable)
        isUpdateScheduled = false
        isFinishing = true
        isStopPending = false
        wasSimultaneous = isActive
        updateButtonState()
        if (audioActive) {
            val manager = BtConnectionRegistry.manager
            if (BkEventListener.INSTANCE.isConnected()) {
                manager.stopSimultaneous(null)
            }
        }
        val stopDuration = playbackPositionMs
        val stopResult = hasTargetText()
        // StopTask receives whether target text exists and the current playbackPositionMs.
        viewModel!!.execute(StopTask(viewModel!!, stopResult, stopDuration))
    }

    fun beginStopping() {
        // Acts once per pending stop and never while already paused.
        if (isPaused || !isStopPending) {
            return
        }
        // isPaused is set before the pause is sent, so the button stays disabled during the
        // command.
        isPaused = true
        isStopPending = false
        val bs = binding!!
        bs.iconView.setImageResource(R.drawable.ic_simultaneous_start)
        updateButtonState()
        val manager = BtConnectionRegistry.manager
        val callback = SimultaneousCommandCallback(this, 0)
        val connected = BkEventListener.INSTANCE.isConnected()
        if (connected) {
            manager.pauseSimultaneous(callback)
        }
        val viewModel = this.viewModel!!
        // This view-model task runs whether or not the device is connected. The missing-connection
        // case then reaches stopSimultaneous through onPauseFailure(-1).
        viewModel.execute(DispatchRunnable(viewModel, 12))
        if (!connected) {
            onPauseFailure(-1)
        }
    }

    /**
     * Like beginStopping, but it skips the pause and goes straight to stopSimultaneous, whose
     * callback or disconnect branch ends in resumeUpdates.
     */
    fun cancelPendingStop() {
        if (!isStopPending) {
            return
        }
        isStopPending = false
        isPaused = true
        val bs = binding!!
        bs.iconView.setImageResource(R.drawable.ic_simultaneous_start)
        updateButtonState()
        stopSimultaneous()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep the screen on while this fragment is shown
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Both receivers follow the fragment lifecycle from creation onward.
        lifecycle.addObserver(eventLogger)
        lifecycle.addObserver(observerHolder)
        val factory = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )

        // qualifiedName is null for local and anonymous classes, hence the throw.
        val canonicalName = NetworkStateViewModel::class.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

        // The key uses the ViewModelProvider default-key format, so a default provider lookup
        // returns this same NetworkStateViewModel.
        viewModel2 = factory.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName", NetworkStateViewModel::class.java) as NetworkStateViewModel
        lifecycle.addObserver(viewModel2!!)
    }

    override fun loadData() {

        // onBackpressureLatest means a busy main thread sees only the newest item. The subscriber
        // requests without bound and has ViewUpdater as onNext.
        val textObservable = viewModel!!.textUpdates.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
        val textObserver = LambdaSubscriber<Any?>(ViewUpdater(this@SimultaneousFragment, 1), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)
        textObservable.subscribe(textObserver)
        disposables3.add(textObserver)

        val stateObservable = viewModel!!.stateUpdates.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
        val stateObserver = LambdaSubscriber<Any?>(ViewUpdater(this@SimultaneousFragment, 2), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)
        stateObservable.subscribe(stateObserver)
        disposables3.add(stateObserver)

        // The LiveData observers use viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel!!.errorCode.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 2)
        )
        viewModel!!.connectionState.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 3)
        )
        viewModel!!.sourceResult.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 4)
        )
        viewModel!!.targetResult.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 5)
        )
        BkEventListener.INSTANCE.connectionState.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 6)
        )
        viewModel2!!.internetState.observe(
            viewLifecycleOwner,
            FragmentObserver(this@SimultaneousFragment, 7)
        )

        AppLog.logMessage("onCallStateChanged inCall ")
        callState = 0
        // Everything is wired before this call, so the results of the first start reach the UI.
        requestStart(true)

        // Tick once per second on the main thread
        Observable.interval(1L, 1L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ViewUpdater(this@SimultaneousFragment, 0)).run {
                // The base-class disposables is created here if it does not exist yet.
                if (disposables == null) {
                    disposables = CompositeDisposable()
                }
                disposables!!.add(this)
            }
    }

    fun requestStart(shouldStart: Boolean) {
        if (!canStart()) {
            return
        }

        lastRequestedStart = shouldStart
        // When the device is connected and AiSessionController reports transmitting, the start is
        // deferred through taskQueue, with FlagTask carrying shouldStart.
        val isConnected = BtConnectionRegistry.manager.isConnected()
        val isTransmitting = isConnected && AiSessionController.isTransmitting()
        if (isTransmitting) {
            val task = LutFallbackTask(this, 6)
            val completion = FlagTask(this, shouldStart, 0)
            taskQueue.scheduleRelease(task, completion)
        } else {
            // Validation is checked only for a fresh start. If tryHandleLocalStatus returns true, the
            // start is left to its callbacks.
            if (shouldStart && !isStopPending && playbackPositionMs == 0L) {
                val sharedManager = ServiceHolder.sharedManager
                val hostActivity = requireActivity()
                val viewLifecycleOwner: LifecycleOwner = getViewLifecycleOwner()
                val callbacks = DeviceCallbacks("SimultaneousFragment", 6)
                callbacks.onPass = SimultaneousTask(this, 1)
                callbacks.onFail = SimultaneousTask(this, 2)
                if (sharedManager.tryHandleLocalStatus(hostActivity, viewLifecycleOwner, ValidationJob(callbacks))) {
                    return
                }
            }
            // Reached when validation is skipped or tryHandleLocalStatus returns false.
            beginInterpretation(shouldStart)
        }
    }

    fun beginInterpretation(shouldStart: Boolean) {
        // The guards repeat canStart and add the session flags, because this is also reached from
        // deferred callbacks.
        if (!canStart() || isActive || isPaused || isStopPending) {
            return
        }
        wasSimultaneous = false
        // isActive is set before the command, so a second call during the start returns early. A
        // disconnected device is reported as -1 to onStartFailure, which resets the flag.
        isActive = true
        startTimeMs = SystemClock.elapsedRealtime()
        updateButtonState()
        val manager = BtConnectionRegistry.manager
        val onResult = FlaggedCommandCallback(this, shouldStart)
        val connected = BkEventListener.INSTANCE.isConnected()
        if (connected) {
            manager.startSimultaneous(onResult)
        }
        if (!connected) {
            onStartFailure(-1)
        }
    }

    override fun initView() {
        // Without arguments nothing is initialised and the language codes stay null. The display
        // names go to the title and detail text, while the codes are kept in fields.
        val bundle = arguments ?: return
        sourceLanguageCode = bundle.getString("sourceLanguageCode")
        targetLanguageCode = bundle.getString("targetLanguageCode")
        val sourceLanguage = bundle.getString("sourceLanguage")
        val targetLanguage = bundle.getString("targetLanguage")
        AppLog.logMessage(
            "sourceLanguageCode: $sourceLanguageCode"
                    + " targetLanguageCode: $targetLanguageCode"
        )
        val binding = binding!!
        binding.setViewModel(stateListener)
        binding.setEnabled(true)
        binding.titleText.setText(sourceLanguage)
        binding.detailText.setText(targetLanguage)
    }

    override fun bindListeners() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(view.parent as View)
        // 3 is BottomSheetBehavior.STATE_EXPANDED. Together with skipCollapsed, no dragging and
        // isCancelable false, the sheet stays fully open and cannot be swiped or touched away.
        bottomSheetBehavior.setState(3)
        bottomSheetBehavior.setSkipCollapsed(true)
        bottomSheetBehavior.setDraggable(false)
        isCancelable = false

        val callStateChanged = FragmentObserver(this, 0)
        PhoneStateReceiver.observeState(this, callStateChanged)
        // Called after observeState so that the current call state is delivered to the new
        // observer.
        PhoneStateReceiver.resyncIfObserved()

        val liveData = PhoneStateReceiver.tracker.liveData as VersionedLiveData<Any?>
        // Observed with the fragment itself as owner, not viewLifecycleOwner.
        liveData.observe(this, FragmentObserver(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the posted runnable, the gate, the keep-screen-on flag added in onCreate, a
        // showing dialog and the Flowable subscriptions.
        mainHandler.removeCallbacks(updateRunnable)
        isUpdateScheduled = false
        taskQueue.cancelPendingStart()
        val window = activity?.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val dialog = errorDialog
        if (dialog != null && dialog.isShowing) {
            val shownDialog = errorDialog
            shownDialog!!.dismiss()
            errorDialog = null
        }
        disposables3.clear()
    }

    override fun onPause() {
        super.onPause()
        // The callback is queued only when target text exists. playbackPositionMs is truncated to
        // Int.
        if (hasTargetText()) {
            val elapsedMs = playbackPositionMs.toInt()
            val viewModel = this.viewModel!!
            viewModel.execute(DelayedCallback(elapsedMs, 25, viewModel))
        }
    }

}
