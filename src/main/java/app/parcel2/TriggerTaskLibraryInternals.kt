package app.parcel2

import actions.ActionConfig
import actions.ActionState
import analytics.AppLogger
import analytics.KeyHolder
import analytics.MeasurementHost
import analytics.MeasurementService
import analytics.NamedToken
import analytics.PlaybackCallbackRunner
import analytics.RetryTask
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import callback.CancelListener
import service.callback.ServiceCallback
import client.ClientConfig
import com.android.mltcode.paycertification.call.VerificationListener
import com.android.mltcode.paycertification.entitys.JsonData
import com.android.mltcode.paycertification.entitys.ServerResponse
import com.android.mltcode.paycertification.sm2.SM2Util
import com.google.common.util.concurrent.FutureCallback
import crypto.Sm2Mode
import app.db.dao.TranscriptionApi
import app.analytics.EventRelay
import geometry.GeometryState
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashSet
import kotlin.coroutines.CoroutineContext
import listeners.DefaultListener
import listeners.Provider
import logging.GaloisMath
import model.ModelHolder
import app.firmware.ota.TranslationCallbacks
import permission.ChainTask
import permission.PermissionRequest
import rest.Callback
import rest.ItemClickListener
import rest.RequestCall
import routing.FeatureRouteTable
import routing.SessionLogger
import scope.ContextSource
import stabilize.StabilizeConfig
import tasks.TaskWrapper
import app.util.AppUtils
import util.JsonCodec
import app.device.net.VerificationSession
import webview.PermissionResultCallback
import webview.WebCallback
import webview.WebConstants
import webview.WebDownloader

/**
 * Library code that R8 merged into [TriggerTask], served by those libraries and used by nothing in
 * the app (kept out of the build, build/excluded.txt): play-services-measurement's trigger-URI
 * registration callback (its retry backoff and saved URI sources), the Tasks API's cancellation
 * listener, Firebase In-App Messaging's analytics connector listener, a dependency provider's model holder, a web downloader's permission result, a weights printer and a route-table session
 * logger.
 */
open class TriggerTaskLibraryInternals {
    @JvmField val kind: Int
    @JvmField var state: Any? = null
    @JvmField val target: Any?

    /**
     * Firebase In-App Messaging's analytics connector listener ("fiam" origin): the relay is
     * registered before state is assigned; state starts as an empty set of subscribed events.
     */
    constructor(translations: TranslationCallbacks, transcription: TranscriptionApi) {
        kind = 10
        target = transcription
        translations.registerEventListener(EventRelay(this))
        state = HashSet<Any>()
    }

    constructor(measurementHost: MeasurementHost, token: NamedToken) {
        kind = 5
        state = token
        target = measurementHost
    }

    constructor(config: ActionConfig) {
        kind = 6
        target = config
        state = null
    }

    constructor(routes: FeatureRouteTable, ids: IntArray) {
        kind = 8
        state = SessionLogger.create(routes)
        target = ids
    }

    fun sendSourcesBundle() {
        val mMeasurementService = (target as MeasurementHost).service as MeasurementService
        val store = mMeasurementService.store
        MeasurementService.checkStore(store)
        // Records this token's source and timestamp in the loaded map before the whole map is
        // saved again.
        val mEventCallbackManager = store.loadUriSources()
        val pair = state as NamedToken
        mEventCallbackManager.put(pair.source, pair.timestamp)
        val store2 = mMeasurementService.store
        MeasurementService.checkStore(store2)
        // keys and values are filled at the same index, so uriSources[i] pairs with
        // uriTimestamps[i]; every value must be a Long or the cast fails.
        val keys = IntArray(mEventCallbackManager.size())
        val values = LongArray(mEventCallbackManager.size())
        for (i in 0 until mEventCallbackManager.size()) {
            keys[i] = mEventCallbackManager.keyAt(i)
            values[i] = mEventCallbackManager.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", keys)
        bundle.putLongArray("uriTimestamps", values)
        store2.triggerUris.save(bundle)
    }

    fun get(): Any {
        val callbackListener = state as ServiceCallback
        // The config may be null; ModelHolder receives it as is.
        val config = callbackListener.get() as ClientConfig?
        val contextSource = target as ContextSource
        return ModelHolder(config, contextSource.context as CoroutineContext?)
    }

    override fun toString(): String {
        return if (kind == 6) {
            var result = "[ "
            if (state != null) {
                // Prints the first nine weights, so weights must hold at least nine entries.
                for (i in 0..8) result += (state as ActionState).weights[i].toString() + " "
            }
            "$result] ${state as ActionState?}"
        } else {
            super.toString()
        }
    }

    fun onCanceled() {
        val dispatcher = state as CallStateDispatcher
        val taskWrapper = target as TaskWrapper?
        try {
            // Cancellation is best effort; a RemoteException from the dispatcher is ignored.
            dispatcher.cancelTask(taskWrapper, true, DefaultListener())
        } catch (ignored: RemoteException) {
        }
    }

    fun onFailure(e: Throwable) {
        val measurementHost = target as MeasurementHost
        measurementHost.checkThread()
        // Cleared first so a new registration can start whichever branch runs below.
        measurementHost.registering = false
        val mMeasurementService = measurementHost.service as MeasurementService
        val mFlags = mMeasurementService.config
        // 1: 可重试错误, 2: 延迟重试, 3: 丢弃 URI
        val action = if (!mFlags.isEnabled(null, PlaybackCallbackRunner.triggerErrorHandling)) {
            2
        } else {
            val th = e.message
            measurementHost.backgroundRestricted = false
            if (th == null) {
                2
            } else if (e is IllegalStateException || th.contains("garbage collected") || e.javaClass.simpleName == "ServiceUnavailableException") {
                if (th.contains("Background")) {
                    measurementHost.backgroundRestricted = true
                }
                1
            } else if (e !is SecurityException || th.endsWith("READ_DEVICE_CONFIG")) {
                2
            } else {
                3
            }
        }
        val pair = state as NamedToken?
        val logger = mMeasurementService.logger
        when (action - 1) {
            0 -> {
                MeasurementService.checkLogger(logger)
                val f13 = AppLogger.wrapArgument(mMeasurementService.appIdentity().appId())
                val f14 = AppLogger.wrapArgument(e.toString())
                logger.warn.logWithTwoValues(f13, "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable", f14)
                // The token is queued again and the backoff restarts at 1 second; nothing is
                // scheduled here.
                measurementHost.retryDelaySeconds = 1
                measurementHost.pendingTriggers().add(pair)
            }
            1 -> {
                measurementHost.pendingTriggers().add(pair)
                // Backoff doubles after each scheduled retry: with a maximum of 8 the delays are
                // 1, 2, 4 and 8 seconds, then 16 exceeds it, the delay resets to 1 and no retry is
                // scheduled.
                if (measurementHost.retryDelaySeconds > (PlaybackCallbackRunner.maxRetryDelay.get(null) as Int)) {
                    measurementHost.retryDelaySeconds = 1
                    MeasurementService.checkLogger(logger)
                    val f3 = AppLogger.wrapArgument(mMeasurementService.appIdentity().appId())
                    val f4 = AppLogger.wrapArgument(e.toString())
                    logger.warn.logWithTwoValues(f3, "registerTriggerAsync failed. May try later. App ID, throwable", f4)
                } else {
                    MeasurementService.checkLogger(logger)
                    val f5 = AppLogger.wrapArgument(mMeasurementService.appIdentity().appId())
                    val f6 = AppLogger.wrapArgument(measurementHost.retryDelaySeconds.toString())
                    val f7 = AppLogger.wrapArgument(e.toString())
                    logger.warn.logWithThreeValues("registerTriggerAsync failed. App ID, delay in seconds, throwable", f5, f6, f7)
                    val i2 = measurementHost.retryDelaySeconds
                    if (measurementHost.retryTask == null) {
                        // The retry task is created once and reused for later schedules.
                        measurementHost.retryTask = RetryTask(measurementHost, mMeasurementService, 1)
                    }
                    // Converts seconds to milliseconds, so a delay of 4 schedules 4000.
                    measurementHost.retryTask.schedule(i2 * 1000L)
                    measurementHost.retryDelaySeconds += measurementHost.retryDelaySeconds
                }
            }
            else -> {
                MeasurementService.checkLogger(logger)
                val f = AppLogger.wrapArgument(mMeasurementService.appIdentity().appId())
                logger.error.logWithTwoValues(f, "registerTriggerAsync failed. Dropping URI. App ID, Throwable", e)
                // A dropped URI still has its source timestamp saved before the next trigger is
                // processed.
                sendSourcesBundle()
                measurementHost.retryDelaySeconds = 1
                measurementHost.processNextTrigger()
            }
        }
    }

    fun onSuccess(result: Any?) {
        val measurementHost = target as MeasurementHost
        measurementHost.checkThread()
        // The source is recorded and the backoff reset before moving to the next queued trigger.
        sendSourcesBundle()
        measurementHost.registering = false
        measurementHost.retryDelaySeconds = 1
        val mMeasurementService = measurementHost.service as MeasurementService
        val logger = mMeasurementService.logger
        MeasurementService.checkLogger(logger)
        val mLong = (state as NamedToken).uri
        logger.verbose.logWithValue(mLong, "Successfully registered trigger URI")
        measurementHost.processNextTrigger()
    }

    fun onPermissionResult(permissions: Array<String>?, bundle: Bundle?) {
        val downloader = target as WebDownloader
        // Downloads only once no permissions are missing; otherwise it asks again through the
        // callback, if one is still attached.
        if (downloader.missingPermissions().isEmpty()) {
            downloader.download(state as String?)
            return
        }
        if (downloader.callbackRef.get() != null) {
            (downloader.callbackRef.get() as WebCallback).requestPermissions("Storage", "Download", downloader.missingPermissions().toTypedArray())
        }
        val handler: Handler? = WebDownloader.mainHandler
        val tag: String? = WebConstants.tag
    }
}
