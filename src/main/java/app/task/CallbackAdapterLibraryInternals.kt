/*
 * Adapts one object, held in target and chosen by kind, to several reader, factory and callback
 * roles. It reads a big-endian byte buffer as unsigned bytes and 16-bit values and skips within
 * its bounds. It builds loaders and content-resolver fetchers, and it resumes a waiting
 * continuation task with an API call's response or failure. It also checks whether a measurement
 * logger logs at debug level, looks up options, formats a header map and parses settings JSON.
 * Most methods cast target to the type their role expects, so calling one on an object built for
 * another role fails with a ClassCastException.
 */
package app.task

import aitranslation.ReconnectGuard
import aitranslation.SessionResettable
import app.audio.TranslationListener
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import api.ApiCall
import api.ApiCallback
import api.ApiResponse
import app.AppHolder
import auth.AuthConfig
import app.profiles.ProfileProxies
import bonding.DelayedAction
import collection.HeaderMap
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.ai.translation.TranslationChunkResponse
import com.dravelio.glasses.ai.translation.TranslationEndResponse
import com.dravelio.glasses.ai.translation.TranslationErrorResponse
import com.dravelio.glasses.ai.translation.TranslationStartResponse
import com.dravelio.glasses.ai.vision.FileUploadResultInfo
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity
import com.dravelio.glasses.conn.listener.CRPDeviceRemoveListener
import com.dravelio.glasses.device.live.ui.LiveConnectActivity
import com.dravelio.glasses.home.media.BoundAction
import com.dravelio.glasses.home.media.MediaActivity
import com.dravelio.glasses.home.media.utils.SharedHelper
import common.FallbackHandler
import common.RefreshListener
import coroutines.ContinuationTask
import crashsettings.Settings
import crashsettings.SettingsTransform
import ui.dialog.ClickHandler
import imageheader.ByteReader
import imageheader.EndOfStreamException
import interpret.ListenerTask
import interpret.TranslationSession
import json.JsonParser
import log.Logger
import measurement.MeasurementConfig
import analytics.MeasurementService
import modelloader.Loader
import modelloader.LoaderFactory
import modelloader.LoaderRegistry
import modelloader.LocalUriLoader
import modelloader.MultiLoaderFactory
import modelloader.RegistryLoader
import modelloader.UriFetcherFactory
import net.HttpCall
import net.HttpCallback
import net.HttpResponse
import app.observable.ObservableValue
import options.Option
import options.OptionKey
import pairing.PairingManager
import permission.PermissionCallback
import app.translation2.PhoneTranslationManager
import playback.ChatPlayer
import playback.VisionPlayer
import reactive.Stream
import recognizer.RecognizerRegistry
import speech.SpeechPlayer
import storage.StoragePaths
import store.Prefs
import text.TextJoiner
import time.DateFormats
import app.callback.MultiCallback
import vision.UploadRequest
import vision.VisionSession
import vision.VisionSessionHolder
import vision.VisionTask
import widget.TextViewHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collection
import java.util.Date
import java.util.EnumSet
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

/**
 * Library code that R8 merged into [CallbackAdapter]: play-services-measurement's log check,
 * Glide's ByteBuffer header reader and its model-loader factories, Retrofit's coroutine await
 * bridge, an option-set lookup, an HTTP header map's toString and Crashlytics' settings JSON
 * parser. Those libraries serve them; nothing in the app calls them, so this file stays out of the
 * build (build/excluded.txt).
 */
class CallbackAdapterLibraryInternals(var target: Any?, val kind: Int) : LoaderFactory, UriFetcherFactory, ByteReader, ApiCallback {

    companion object {
        // The library kinds' default targets: a Glide loader registry and an HTTP header map.
        private fun defaultTarget(kind: Int): Any? {
            return when (kind) {
                5 -> LoaderRegistry(7)
                27 -> HeaderMap(0)
                else -> null
            }
        }
    }

    constructor(service: MeasurementService, config: MeasurementConfig) : this(service, 22)

    /**
     * Sets big-endian order on the buffer itself before storing it, so readUInt16 reads high byte
     * first; for example, bytes 0x12 0x34 give 0x1234.
     */
    constructor(buffer: ByteBuffer) : this(buffer.order(ByteOrder.BIG_ENDIAN), 8)

    // A text view's helper (kind 19), for the text role that moved here with it.
    constructor(view: android.widget.TextView) : this(TextViewHelper(view), 19)

    /**
     * Fails through checkInitialized if the service's logger is not ready, then asks the platform
     * whether the logger's tag logs at level 3, which is Log.DEBUG.
     */
    fun isLogEnabled(): Boolean {
        val logger = (target as MeasurementService).logger
        MeasurementService.checkInitialized(logger)
        return Log.isLoggable(logger.getLogTag(), 3)
    }

    /**
     * Each readByte is already masked to 0..255, so bytes 0xFF 0x01 give 65281 rather than a
     * negative value. With fewer than two bytes left, readByte throws EndOfStreamException,
     * possibly after one byte was consumed.
     */
    override fun readUInt16(): Int {
        val high: Int = readByte().toInt()
        val low: Int = readByte().toInt()
        return (high shl 8) or low
    }

    /**
     * Kind 5 wraps the registry in target in a RegistryLoader. Any other kind gets a
     * LocalUriLoader built on this object, whose openFetcher then needs target to be a
     * ContentResolver.
     */
    override fun createFactory(factory: MultiLoaderFactory): Loader {
        return when (kind) {
            5 -> RegistryLoader(target as LoaderRegistry, 1)
            else -> LocalUriLoader(this)
        }
    }

    /**
     * Resumes the suspended caller with the failure, so the awaiting code sees e thrown.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onRequestFailed(call: ApiCall, e: Throwable) {
        (target as ContinuationTask<ApiResponse>).resumeWith(Result.failure(e))
    }

    /**
     * Resumes the suspended caller with the response as its successful result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onRequestResponse(call: ApiCall, response: ApiResponse) {
        (target as ContinuationTask<ApiResponse>).resumeWith(Result.success(response))
    }

    /**
     * Clamps the step to what remains. For example, skipping 10 with 4 bytes left moves the
     * position to the limit and returns 4.
     */
    override fun skip(n: Long): Long {
        val buffer: ByteBuffer = target as ByteBuffer
        val remaining = buffer.remaining().toLong()
        val count = minOf(remaining, n).toInt()
        buffer.position(buffer.position() + count)
        return count.toLong()
    }

    /**
     * Masks the signed byte, so 0xF0 reads as 240 instead of -16. An empty buffer throws
     * EndOfStreamException rather than letting get() underflow.
     */
    override fun readByte(): Short {
        val buffer: ByteBuffer = target as ByteBuffer
        if (buffer.remaining() < 1) {
            throw EndOfStreamException()
        } else {
            return (buffer.get().toInt() and 255).toShort()
        }
    }

    /**
     * Synchronized on this object. The key string becomes an OptionKey that selects an EnumSet in
     * the map held in target. An absent key yields false instead of a null dereference.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun hasOption(key: String, option: Option): Boolean {
        val options: Collection<*>? = (target as HashMap<Any?, Any?>)[OptionKey.from(key)] as EnumSet<*>?
        return options != null && options.contains(option)
    }

    /**
     * The fetcher reads the URI through the content resolver held in target.
     */
    override fun openFetcher(model: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.m_2(1, model, target as ContentResolver)
    }

    /**
     * Only kind 27 prints its header map inside the HttpHeaders wrapper; every other kind keeps
     * the default object text.
     */
    override fun toString(): String {
        return when (kind) {
            27 -> "HttpHeaders{mHeaders=" + (target as HeaderMap) + "}"
            else -> super.toString()
        }
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): Settings {
        // getInt throws JSONException when settings_version is missing or not numeric. Only
        // version 3 gets the SharedHelper transform; any other value, such as 2, logs an error and
        // parses with FallbackHandler.
        val settingsVersion: Int = json.getInt("settings_version")
        val parseSettingsTransform: SettingsTransform = when (settingsVersion) {
            3 -> SharedHelper(10)
            else -> {
                Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version $settingsVersion. Using default settings values.", null as Throwable?)
                FallbackHandler(10)
            }
        }

        // The chosen transform receives target, which must be a SharedHelper, together with the
        // whole JSON object.
        return parseSettingsTransform.parse(target as SharedHelper, json)
    }
}
