package app.glasses.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.bt.PairingStateCallback;

import app.components.ConfirmCallback;

import io.reactivex.rxjava3.functions.Consumer;

import app.device.bk.MultiCommandCallback;

import app.dispatch.CodeCallback;
import app.dispatch.IndexedCallable;

import app.errors.ErrorSink;

import app.extractor.ExtractorFactory;
import app.extractor.FileUtils;

import app.extractor.impl.BasicExtractor;

import app.functions.ValueConsumer;
import app.functions.ValueFunction;

import app.ble.BleGatt;

import app.imaging2.BleConnection;

import app.inject.ProviderHandler;
import app.inject.ValueProvider;

import app.insets.InsetsListener;
import app.insets.WindowInsetsState;

import app.listeners.ExceptionCallback;
import app.listeners.FailureCallback;

import app.log.AppLog;

import app.notify.Notifier;

import app.priority.PriorityMapping;

import app.reactive.AsyncResult;
import app.reactive.BkPhotoParameter;
import app.reactive.EmitterSource;

import io.reactivex.rxjava3.core.SingleEmitter;

import app.reactive.sources.CallableSource;
import app.reactive.sources.EmptySource;
import app.reactive.sources.KnownAddressesCallback;

import app.reminder.StateNames;

import app.report.Report;

import app.reportjson.JsonEncoders;

import app.reportsend.ReportTransform;

import app.transport2.CallStateDispatcher;

import auth.SharedHolder;

import com.google.firebase.datatransport.TransportRegistrar;

import com.dravelio.base.utils.AudioFileConverter;
import com.dravelio.base.utils.AudioConvertTask;

import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

// Each instance serves one callback; mode selects which one.
public final class TaskDispatcher implements Notifier, ValueConsumer, ProviderHandler, FailureCallback, Consumer,
        EmitterSource, ErrorSink, BkPhotoParameter, ExceptionCallback, ExtractorFactory, InsetsListener, ValueFunction,
        CodeCallback {
    public final int mode;

    public TaskDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object obj) {
        // Any mode other than those listed falls into the default branch, which casts to
        // Throwable.
        switch (this.mode) {
            case 1: {
                Throwable error = (Throwable) obj;
                StringBuilder message = new StringBuilder("LUT sync error: ");
                StateNames.logThrowableWithBuilder(error, message, "LutSyncManager");
                return;
            }
            case 3:
                app.enhance.StateNames.logError((Throwable) obj, new StringBuilder("assistant waiting timeout failed, message="));
                return;
            case 5:
                ((BleConnection) obj).target.getClass();
                return;
            case 7:
                ((Throwable) obj).printStackTrace();
                return;
            case 8:
                ((ExecutorService) obj).shutdown();
                return;
            case 19:
                StateNames.logThrowableWithBuilder((Throwable) obj, new StringBuilder("scheduleCreateBondFallback failed: "), "BtConnectionStateStore");
                return;
            default: {
                Throwable error = (Throwable) obj;
                // The message reads "scheduleProfileRepair failed, action=wait: " before the
                // throwable is appended.
                StringBuilder message = new StringBuilder("scheduleProfileRepair failed, action=");
                message.append("wait");
                message.append(": ");
                StateNames.logThrowableWithBuilder(error, message, "BtConnectionStateStore");
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 15: {
                // DISTINCT returns each context that has at least one event once, however many
                // events it has. Column 0 (_id) is selected but never read.
                Cursor rawQuery = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList arrayList;
                try {
                    arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        StabilizeGalleryMappingStore builder = CallStateDispatcher.builder();
                        builder.setBackendName(rawQuery.getString(1));
                        builder.codec = PriorityMapping.fromValue(rawQuery.getInt(2));
                        String string = rawQuery.getString(3);
                        // A null extras column stays null. Otherwise it is Base64-decoded with
                        // flag 0 (DEFAULT).
                        builder.prefs = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                } finally {
                    // The cursor is closed even when a row fails to decode or build.
                    rawQuery.close();
                }
                return arrayList;
            }
            case 18: {
                Report report = (Report) obj;
                ReportTransform.INSTANCE.getClass();
                // The encoded JSON is always turned into UTF-8 bytes, whatever the platform
                // default charset is.
                return JsonEncoders.REPORT_ENCODER.encode(report).getBytes(Charset.forName("UTF-8"));
            }
            default: {
                File file = (File) obj;
                // The name is lowercased so that ".OPUS" or ".Pcm" still match.
                String name = file.getName().toLowerCase();
                AudioFileConverter converter = new AudioFileConverter();
                AsyncResult result;
                if (name.endsWith(".opus")) {
                    IndexedCallable opusTask = new IndexedCallable(28, converter, file);
                    result = new CallableSource(opusTask, 0);
                } else if (name.endsWith(".pcm")) {
                    AudioConvertTask pcmTask = new AudioConvertTask(converter, file, 1);
                    result = new CallableSource(pcmTask, 0);
                } else {
                    // Files that are neither .opus nor .pcm give an empty source, and no
                    // conversion runs.
                    result = EmptySource.INSTANCE;
                }
                return result;
            }
        }
    }

    @Override
    public void onException(Exception e) {}

    @Override
    public FileUtils[] createExtractors() {
        return new FileUtils[]{new BasicExtractor()};
    }

    @Override
    public WindowInsetsState onApplyWindowInsets(View view, WindowInsetsState windowInsets) {
        int top = windowInsets.impl.getInsets(1).top;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Layout params are only reset when the height changes, so repeated inset dispatches do
        // not keep requesting layout.
        if (layoutParams.height != top) {
            layoutParams.height = top;
            view.setLayoutParams(layoutParams);
        }
        return windowInsets;
    }

    public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Constructor constructor = null;
        switch (this.mode) {
            case 21:
                // This returns null when FlacLibrary.isAvailable() gives anything but TRUE. A
                // missing class throws ClassNotFoundException instead. The FLAC constructor takes
                // one int argument.
                if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", null).invoke(null, null))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(FileUtils.class).getConstructor(Integer.TYPE);
                }
                return constructor;
            default:
                // The MIDI extractor is looked up by its no-argument constructor.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(FileUtils.class).getConstructor(null);
        }
    }

    @Override
    public Object getTransportFor(ConfirmCallback ctx) {
        switch (this.mode) {
            case 28:
                return TransportRegistrar.c(ctx);
            default:
                return TransportRegistrar.b(ctx);
        }
    }

    @Override
    public void handleResult(ValueProvider provider) {
        // The provided value is null-checked, then rejected unconditionally.
        provider.get().getClass();
        throw new ClassCastException();
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", e);
    }

    @Override
    public void queryOrRemoveBond(SingleEmitter emitter) {
        switch (this.mode) {
            case 16: {
                // The flag is shared with the callback, so at most one party claims it and reports
                // the outcome.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                PairingStateCallback pairingStateCallback = new PairingStateCallback(atomicBoolean, emitter);
                AppLog.logMessage("BtPairingCmdHelper, queryBtProfileStateOnce send 0x02 1A");
                AiModule aiModule = BtConnectionRegistry.manager;
                aiModule.getClass();
                // Connection state is read once, so the send and the error check see the same
                // value.
                boolean connected = BleSessionHolder.manager.isConnected();
                if (connected) {
                    aiModule.gatt.client().queryBtConnectionState(pairingStateCallback);
                }
                // When disconnected, the error is raised only if the callback has not already
                // claimed the flag and the emitter is still live.
                if (!connected && atomicBoolean.compareAndSet(false, true) && !emitter.isDisposed()) {
                    emitter.onError(new IllegalStateException("queryBTConnectionState was not sent"));
                    return;
                }
                return;
            }
            default: {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                AiModule aiModule = BtConnectionRegistry.manager;
                MultiCommandCallback multiCommandCallback = new MultiCommandCallback(atomicBoolean, emitter, 2);
                aiModule.getClass();
                boolean connected = BleSessionHolder.manager.isConnected();
                if (connected) {
                    BleGatt bleGatt = aiModule.gatt;
                    bleGatt.getClass();
                    // The pending flag is set before removeBond is sent.
                    SharedHolder.instance.setPending(true);
                    bleGatt.client().removeBond(multiCommandCallback);
                }
                if (!connected && atomicBoolean.compareAndSet(false, true) && !emitter.isDisposed()) {
                    emitter.onError(new IllegalStateException("removeBond was not sent"));
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void readDeviceAddress(KnownAddressesCallback callback) {
        String pref = DeviceCache.getPref("device_address");
        // A null or empty stored address skips onSuccess and only logs a trace.
        if (!TextUtils.isEmpty(pref)) {
            callback.onSuccess(pref);
        } else {
            AppLog.logTrace("address is null!");
        }
        // onComplete is always called, whether or not an address was delivered.
        callback.onComplete();
    }

}
