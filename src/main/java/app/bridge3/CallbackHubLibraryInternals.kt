package app.bridge3

import app.callback2.BundleCallback
import android.app.ActivityManager
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import androidx.profileinstaller.ProfileInstallReceiver
import apis.ApiOptionDefaults
import apis.ApiSettings
import arch.TaskExecutors
import audio.DecodeCallback
import audio.DecodeRequest
import audio.StreamDecoder
import app.translation.TranslationClient
import app.util4.appContext
import app.util4.bytesToHex
import bluetooth.BleConnectionState
import app.callback3.ResultCallback
import cache.SizedCache
import cancellation.Cancelable
import checks.Preconditions
import com.google.android.gms.internal.measurement.P1_2
import com.google.protobuf.MiscHelpers
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback
import com.dravelio.base.db.AppDatabase
import com.dravelio.glasses.BaseApplication
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener
import com.dravelio.glasses.device.live.ui.LiveWifiActivity
import com.dravelio.glasses.home.setting.SettingDebugActivity
import app.ble.queue.BleCommand
import app.ble.queue.CommandPriority
import log.Logger
import compat.ContentInfoApi
import app.model.types.SourceType
import contentinfo.BuilderCompat
import contentinfo.ContentInfoCompat
import app.background.DeferredAction
import app.background.ReportHolder
import database.DatabaseConfiguration
import database.StreamProvider
import device.DeviceCommands
import executors.QueryExecutor
import flags.FlagSet
import app.func.Mapper
import json.JsonValueEncoder
import app.json.writer.JsonValueWriter
import listeners.IndexedCallback
import app.log.AppLog
import logutil.LogLines
import db.migrations.Migration
import db.migrations.Migrations
import navdata.NavLocation
import app.delegate.NavCoordinator
import openhelper.AutoClosingOpenHelper
import openhelper.CopyOpenHelper
import app.db.SerialExecutor
import options.CacheKeyUpdater
import platform.PlatformContentInfo
import playback.PlaybackScreen
import app.translation.SessionSlot
import profileinstall.Observer
import reactive.BackpressuredStream
import io.reactivex.rxjava3.core.Observable
import reactive.EventStream
import reactive.ResultEmitter
import reactive.ResultObserver
import reflection.ObjectConstructor
import reflection.UnsafeAllocator
import services.ServicesClient
import signals.DeviceSignals
import signals.NavSignals
import signals.SessionSignals
import socket.ConnectionListener
import states.ConnectionStates
import streams.CreatedBackpressuredStream
import streams.CreatedEventStream
import strings.Joins
import system.NetworkChecks
import text.StringFormats
import transport.BleTransportClient
import transport.ConnectTypeSwitcher
import transport.WifiTransportClient
import app.translation2.PhoneTranslationManager
import wifi.WifiConnector
import wifi.WifiTimeout
import wifiscan.ScanSource
import wifiscan.WifiScanListener
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.ArrayList
import java.util.BitSet
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Library code that R8 merged into [CallbackHub], served by those libraries and used by nothing in
 * the app (kept out of the build, build/excluded.txt): Room's RoomDatabase.Builder.build and
 * migration container, ProfileInstaller's diagnostics callback, androidx core's ContentInfoCompat
 * builder, Glide's frame-time cache key updater, Firebase Crashlytics' breadcrumb event receiver,
 * RxRoom's stream creation, Firebase encoders' JSON writer, Gson's unsafe-allocation constructor.
 */
class CallbackHubLibraryInternals(@JvmField var target: Any?, @JvmField val kind: Int) : BundleCallback, ResultCallback, Observer,
    BuilderCompat, CacheKeyUpdater<Any?>, StreamProvider, ObjectConstructor<Any?> {

    /**
     * Kind 10 wraps the platform `ContentInfo` builder used by the setters and `build`.
     */
    constructor(clipData: ClipData, flags: Int) : this(ContentInfoApi.newBuilder(clipData, flags), 10)

    private fun buildDatabase(): AppDatabase {
        val applicationContext = appContext.applicationContext
        if ("SampleStore.db".isBlank()) {
            throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
        }
        val callbacks = ArrayList<Any?>()
        val typeConverters = ArrayList<Any?>()
        val autoMigrationSpecs = ArrayList<Any?>()
        val migrationContainer = CallbackHub(5)
        val migrationsNotRequiredFrom = LinkedHashSet<Int>()
        val allMigrations = arrayOf(
            Migrations.MIGRATION_1, Migrations.MIGRATION_2, Migrations.MIGRATION_3, Migrations.MIGRATION_4,
            Migrations.MIGRATION_5, Migrations.MIGRATION_6, Migrations.MIGRATION_7, Migrations.MIGRATION_8,
            Migrations.MIGRATION_9, Migrations.MIGRATION_10, Migrations.MIGRATION_11, Migrations.MIGRATION_12,
            Migrations.MIGRATION_13, Migrations.MIGRATION_14, Migrations.MIGRATION_15, Migrations.MIGRATION_16,
            Migrations.MIGRATION_17, Migrations.MIGRATION_18, Migrations.MIGRATION_19, Migrations.MIGRATION_20,
            Migrations.MIGRATION_21, Migrations.MIGRATION_22, Migrations.MIGRATION_23, Migrations.MIGRATION_24,
            Migrations.MIGRATION_25
        )
        val migrationVersions = HashSet<Int>()
        for (migration in allMigrations) {
            migrationVersions.add(migration.startVersion)
            migrationVersions.add(migration.endVersion)
        }
        migrationContainer.addMigrations(*allMigrations)
        for (version in migrationVersions) {
            if (migrationsNotRequiredFrom.contains(version)) {
                throw IllegalArgumentException(
                    MiscHelpers.appendInt(
                        version,
                        "Inconsistency detected. A Migration was supplied to addMigration(Migration... migrations) that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(int... startVersions). Start version: "
                    ).toString()
                )
            }
        }
        QueryExecutor(19)
        val manager = applicationContext.getSystemService("activity") as? ActivityManager
        // 3 = write-ahead logging, 2 = truncate
        val journalMode = if (manager != null && !manager.isLowRamDevice) 3 else 2
        val config = DatabaseConfiguration()
        config.context = applicationContext
        config.migrationContainer = migrationContainer
        config.callbacks = callbacks
        config.journalMode = journalMode
        config.migrationNotRequiredFrom = migrationsNotRequiredFrom
        config.typeConverters = typeConverters
        config.autoMigrationSpecs = autoMigrationSpecs

        // Locate the generated "<Name>_Impl" class next to AppDatabase.
        val fullPackage = AppDatabase::class.java.getPackage()!!.name
        var canonicalName = AppDatabase::class.java.canonicalName!!
        if (fullPackage.isNotEmpty()) {
            canonicalName = canonicalName.substring(fullPackage.length + 1)
        }
        val implName = canonicalName.replace('.', '_') + "_Impl"
        // Reflection failures are rethrown as `RuntimeException` without the original exception
        // attached.
        val instance: Any = try {
            val implClass = Class.forName(
                if (fullPackage.isEmpty()) implName else "$fullPackage.$implName",
                true,
                AppDatabase::class.java.classLoader
            )
            implClass.getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("Cannot find implementation for ${AppDatabase::class.java.canonicalName}. $implName does not exist")
        } catch (e: IllegalAccessException) {
            throw RuntimeException(MiscHelpers.appendCanonicalName(AppDatabase::class.java, StringBuilder("Cannot access the constructor ")))
        } catch (e: InstantiationException) {
            throw RuntimeException(MiscHelpers.appendCanonicalName(AppDatabase::class.java, StringBuilder("Failed to create an instance of ")))
        }
        val database = instance as AppDatabase
        // The open helper is created before the automatic migrations are merged.
        // `config.migrationContainer` is the same object as `migrationContainer`, so those
        // additions are still visible through the configuration.
        database.internalOpenHelper = database.createOpenHelper(config)

        val usedSpecs = BitSet()
        val providedSpecs = config.autoMigrationSpecs as ArrayList<*>
        // Provided specs are searched from the last one backwards, so the latest matching instance
        // wins. Every required spec must match one of them, and every provided spec must be used
        // at least once.
        for (specClass in database.requiredAutoMigrationSpecs()) {
            var foundIndex = -1
            for (index in providedSpecs.indices.reversed()) {
                if (specClass.isAssignableFrom(providedSpecs[index]!!.javaClass)) {
                    usedSpecs.set(index)
                    foundIndex = index
                    break
                }
            }
            require(foundIndex >= 0) {
                "A required auto migration spec (${specClass.canonicalName}) is missing in the database configuration."
            }
            database.autoMigrationSpecs.put(specClass, providedSpecs[foundIndex])
        }
        for (index in providedSpecs.indices.reversed()) {
            require(usedSpecs.get(index)) {
                "Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder."
            }
        }

        // An automatic migration is added only when no migration is already registered for the
        // same start and end pair, so the ones supplied above take precedence.
        for (migration in database.autoMigrations(database.autoMigrationSpecs)) {
            val startVersion = migration.startVersion
            val container = config.migrationContainer as CallbackHub
            val migrationsByStart = container.target as LinkedHashMap<Int, Map<Int, Migration>?>
            val containsKey = if (migrationsByStart.containsKey(startVersion)) {
                (migrationsByStart[startVersion] ?: emptyMap()).containsKey(migration.endVersion)
            } else {
                false
            }
            if (!containsKey) {
                container.addMigrations(migration)
            }
        }

        val copyOpenHelper = AppDatabase.unwrapOpenHelper(CopyOpenHelper::class.java, database.openHelper()) as CopyOpenHelper?
        val autoClosingOpenHelper =
            AppDatabase.unwrapOpenHelper(AutoClosingOpenHelper::class.java, database.openHelper()) as AutoClosingOpenHelper?
        val writeAheadLogging = config.journalMode == 3
        database.openHelper().setWriteAheadLoggingEnabled(writeAheadLogging)
        database.callbacks = config.callbacks
        database.internalQueryExecutor = TaskExecutors.IO_EXECUTOR
        SerialExecutor()

        val usedConverters = BitSet()
        val providedConverters = config.typeConverters as ArrayList<*>
        // Type converters follow the same rule as the specs above: the last matching instance
        // wins, a missing one fails, and an unused one fails.
        for ((daoClass, converterClasses) in database.requiredTypeConverters()) {
            for (converterClass in converterClasses) {
                var foundIndex = -1
                for (index in providedConverters.indices.reversed()) {
                    if (converterClass.isAssignableFrom(providedConverters[index]!!.javaClass)) {
                        usedConverters.set(index)
                        foundIndex = index
                        break
                    }
                }
                require(foundIndex >= 0) {
                    "A required type converter ($converterClass) for ${daoClass.canonicalName} is missing in the database configuration."
                }
                database.typeConverters.put(converterClass, providedConverters[foundIndex])
            }
        }
        for (index in providedConverters.indices.reversed()) {
            require(usedConverters.get(index)) {
                "Unexpected type converter ${providedConverters[index]}. Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder."
            }
        }
        return database
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with `detail` treated as a `Throwable`. Code 9 and
     * unknown codes get an empty name. The raw code is always passed to the receiver.
     */
    override fun onResultReceived(result: Int, detail: Serializable?) {
        val resultName = when (result) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (result == 6 || result == 7 || result == 8) {
            Log.e("ProfileInstaller", resultName, detail as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultName)
        }
        (target as ProfileInstallReceiver).setResultCode(result)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * The digest covers the bytes followed by the id as 8 bytes in the buffer's default big-endian
     * order; for example, id 1 adds 00 00 00 00 00 00 00 01. The shared buffer is rewound and
     * filled under its own lock so concurrent calls cannot interleave.
     */
    override fun update(obj: ByteArray, state: Any?, digest: MessageDigest) {
        val deviceId = state as Long
        digest.update(obj)
        synchronized(target as ByteBuffer) {
            (target as Buffer).position(0)
            digest.update((target as ByteBuffer).putLong(deviceId).array())
        }
    }

    /**
     * A later registration replaces the previous holder.
     */
    override fun registerBreadcrumbHandler(reportHolder: ReportHolder) {
        target = reportHolder
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null as Throwable?)
        }
    }

    /**
     * With no registered holder, the event is dropped. The message is `$A$:` followed by the JSON,
     * and its timestamp is milliseconds since the session started. If serialization fails, a
     * warning is logged and nothing is queued.
     */
    override fun onEvent(name: Bundle, params: String?) {
        val holder = target as ReportHolder?
        if (holder != null) {
            try {
                val json = serializeEvent(name, params)
                val message = "\$A\$:$json"
                val sessionController = holder.session
                val timestamp = System.currentTimeMillis() - sessionController.startTime
                sessionController.backgroundWorker.queue.submit(DeferredAction(sessionController, timestamp, message, 0))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null as Throwable?)
            }
        }
    }

    override fun setFlags(resId: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, resId)
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun build(): ContentInfoCompat {
        return ContentInfoCompat(PlatformContentInfo((target as ContentInfo.Builder).build()))
    }

    override fun createEventStream(): EventStream {
        val source = ScanSource(this)
        return CreatedEventStream(source, 2)
    }

    override fun createBackpressuredStream(): BackpressuredStream {
        val source = ScanSource(this)
        Preconditions.requireNonNull(5, "mode is null")
        return CreatedBackpressuredStream(source)
    }

    fun markFlag(type: Int, clear: Boolean) {
        val holder = target as FlagSet
        if (clear) {
            holder.add(type)
            return
        }
    }

    fun toJson(relatedState: Any?): String {
        val writer = StringWriter()
        try {
            val codec = target as JsonValueWriter
            val writer1 = writer
            val encoder = JsonValueEncoder(
                writer1,
                codec.objectEncoders,
                codec.valueEncoders,
                codec.fallbackEncoder,
                codec.ignoreNullValues
            )
            encoder.add(relatedState)
            encoder.close()
            encoder.jsonWriter.flush()
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    /**
     * Any allocation failure is rethrown with the type named in the message and the cause kept.
     */
    override fun construct(): Any? {
        val binding = target as Class<*>
        return try {
            UnsafeAllocator.INSTANCE.newInstance(binding)
        } catch (e: Exception) {
            val label = binding
            throw RuntimeException(
                "Unable to create instance of $label. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                e
            )
        }
    }

    /**
     * Migrations are keyed by start version, then by end version in a `TreeMap` that keeps end
     * versions sorted. A second migration for the same pair replaces the first and logs a warning.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (argMigration in migrations) {
            val requestedVersion = argMigration.startVersion
            val tracker: MutableMap<Int, Migration> =
                (target as LinkedHashMap<Int, MutableMap<Int, Migration>>).getOrPut(requestedVersion) { TreeMap() }
            val tupleSize = argMigration.endVersion
            if (tracker.containsKey(tupleSize)) {
                Log.w("ROOM", "Overriding migration ${tracker[tupleSize]} with $argMigration")
            }
            tracker[tupleSize] = argMigration
        }
    }

    companion object {
        /**
         * This produces an object with `name` set to `name` and `parameters` holding every bundle
         * key. For example, a bundle {a=1} with name "x" gives name "x" and parameters {"a":1}.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(bundle: Bundle, name: String?): String {
            val jsonObject = JSONObject()
            val param = JSONObject()
            for (key in bundle.keySet()) {
                param.put(key, bundle.get(key))
            }
            jsonObject.put("name", name)
            jsonObject.put("parameters", param)
            return jsonObject.toString()
        }
    }
}
