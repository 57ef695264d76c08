package app.bridge;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import C0.B_2;
import F3.i_2;
import F3.j_2;
import F3.m_2;
import J0.n_2;
import io.reactivex.rxjava3.exceptions.Exceptions;
import Z4.P_2;
import Z4.T_2;
import Z4.x0_2;
import app.bluetooth.AiModule;
import app.bluetooth.Callable2;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.datastore.preferences.protobuf.m0_2;
import app.log.AppLog;
import app.translation.config.BindingStatus;
import app.bridge2.BluetoothBondManager;
import com.google.android.gms.internal.measurement.K1_2;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;
import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.conn.protos.GallaLinReminderList;
import com.dravelio.glasses.conn.protos.StaLiveMode;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.device.live.data.bean.LiveStartInfo;
import com.dravelio.glasses.home.media.MediaImportTask;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ScanResultConsumer;
import com.dravelio.glasses.home.media.stabilize.GalleryRecoveryCallback;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMapping;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import log.Logger;
import app.ble.BleGatt;
import app.home.HomeViewModel;
import app.home.MediaCleanupTask;
import app.home.MediaRefreshConsumer;
import live.LiveConnectRequester;
import live.StartLiveCallback;
import logging.MessageLogger;
import app.background.MediaBatchProcessor;
import packet.PacketBuilder;
import app.ble.queue.CommandPriority;
import app.reminder.ReminderSyncCallback;
import app.glasses.command.CommandSender;
import app.binding.BleSessionHolder;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import t0.S_2;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Library code that R8 merged into {@link MultiTaskHandler}, served by those libraries and used by
 * nothing in the app (kept out of the build, build/excluded.txt): Google DataTransport's
 * SQLite event store (event insert, event reads, dropped-event metrics) and scheduler step, and
 * media3's track-info factory of the default track selector.
 */
public final class MultiTaskHandlerLibraryInternals implements n_2, N3.b_2, M3.e_2 {
    public int kind;
    public Object owner;
    public Object ref;
    public Object extra;

    /**
     * Kind 5 inserts one event and returns its row id, and kind 6 reads event rows into ref. Any
     * other kind builds drop and storage metrics from a cursor of name, reason code and count.
     */
    @Override
    public Object apply(final Object o) {
        final Object ref = this.ref;
        final Object extra = this.extra;
        final Object owner = this.owner;
        switch (this.kind) {
            default: {
                final Cursor cursor = (Cursor)o;
                final M3.g store = (M3.g)owner;
                final HashMap droppedByName = (HashMap)ref;
                while (cursor.moveToNext()) {
                    final String name = cursor.getString(0);
                    final int code = cursor.getInt(1);
                    I3.c_2 reason = I3.c_2.REASON_UNKNOWN;
                    // Codes 1 to 6 map to named reasons. Both 0 and any unlisted code stay
                    // REASON_UNKNOWN, and unlisted codes are also logged.
                    switch (code) {
                        case 6: {
                            reason = I3.c_2.SERVER_ERROR;
                            break;
                        }
                        case 5: {
                            reason = I3.c_2.INVALID_PAYLOD;
                            break;
                        }
                        case 4: {
                            reason = I3.c_2.MAX_RETRIES_REACHED;
                            break;
                        }
                        case 3: {
                            reason = I3.c_2.PAYLOAD_TOO_BIG;
                            break;
                        }
                        case 2: {
                            reason = I3.c_2.CACHE_FULL;
                            break;
                        }
                        case 1: {
                            reason = I3.c_2.MESSAGE_TOO_OLD;
                            break;
                        }
                        case 0: {
                            break;
                        }
                        default: {
                            m0_2.b("SQLiteEventStore", code, "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                            break;
                        }
                    }
                    final long count = cursor.getLong(2);
                    // Rows are grouped by name, so the order of sources in the result follows
                    // HashMap iteration, not cursor order.
                    if (!droppedByName.containsKey(name)) {
                        droppedByName.put(name, new ArrayList<>());
                    }
                    ((List)droppedByName.get(name)).add(new I3.d_2(count, reason));
                }
                final Iterator iterator = droppedByName.entrySet().iterator();
                final k7.j_2 metricsBuilder = (k7.j_2)extra;
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry)iterator.next();
                    final int sourceConstant = I3.e_2.c;
                    new ArrayList<>();
                    final I3.e_2 sourceMetrics = new I3.e_2((String)entry.getKey(), Collections.unmodifiableList((List)entry.getValue()));
                    ((ArrayList)metricsBuilder.c).add(sourceMetrics);
                }
                final long time = store.b.getTime();
                metricsBuilder.b = (I3.g)store.c(new B_2(time));
                final long pageCount = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong();
                // The size in bytes is page_size times page_count, e.g. 4096 * 250 = 1,024,000.
                final long dbSize = store.a().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                final long maxSize = M3.a_2.f.a;
                final I3.f_2 storageMetrics = new I3.f_2(dbSize, maxSize);
                metricsBuilder.d = new I3.b_2(storageMetrics);
                metricsBuilder.e = (String)store.e.get();
                return new I3.a_2((I3.g)metricsBuilder.b, Collections.unmodifiableList((ArrayList)metricsBuilder.c), (I3.b_2)metricsBuilder.d, (String)metricsBuilder.e);
            }
            // Column layout: 0 is the row id, 1 the transport name, 2 and 3 longs, 4 the encoding
            // name, 5 the inline payload, and 7 the inline flag, where non-zero means inline.
            // Columns 6, 8, 9, 10 and 11 are optional and left unset when NULL.
            case 6: {
                final Cursor cursor = (Cursor)o;
                final M3.g store = (M3.g)owner;
                while (cursor.moveToNext()) {
                    final long rowId = cursor.getLong(0);
                    final boolean inline = cursor.getInt(7) != 0;
                    final F3.h builder = new F3.h();
                    builder.h = new HashMap<>();
                    final String transportName = cursor.getString(1);
                    // A NULL transport name aborts the whole read with an exception, and rows
                    // already added to ref stay there.
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.a = transportName;
                    builder.f = cursor.getLong(2);
                    builder.g = cursor.getLong(3);
                    if (inline) {
                        final String encodingName = cursor.getString(4);
                        C3.c_2 encoding;
                        // A NULL encoding name falls back to M3.g.f.
                        if (encodingName == null) {
                            encoding = M3.g.f;
                        }
                        else {
                            encoding = new C3.c_2(encodingName);
                        }
                        builder.e = new m_2(encoding, cursor.getBlob(5));
                    }
                    else {
                        final String encodingName = cursor.getString(4);
                        C3.c_2 encoding;
                        if (encodingName == null) {
                            encoding = M3.g.f;
                        }
                        else {
                            encoding = new C3.c_2(encodingName);
                        }
                        // Chunks come back ordered by sequence_num, the order kind 5 writes them,
                        // so concatenating restores the payload. For example, chunks of 3, 3 and 2
                        // bytes fill offsets 0, 3 and 6 of an 8-byte array.
                        final Cursor payloadCursor = store.a().query("event_payloads", new String[] { "bytes" }, "event_id = ?", new String[] { String.valueOf(rowId) }, (String)null, (String)null, "sequence_num");
                        byte[] payload;
                        try {
                            final ArrayList chunks = new ArrayList<>();
                            int totalLength = 0;
                            while (payloadCursor.moveToNext()) {
                                final byte[] chunk = payloadCursor.getBlob(0);
                                chunks.add(chunk);
                                totalLength += chunk.length;
                            }
                            payload = new byte[totalLength];
                            int offset = 0;
                            for (int index = 0; index < chunks.size(); index++) {
                                final byte[] chunk = (byte[])chunks.get(index);
                                System.arraycopy(chunk, 0, payload, offset, chunk.length);
                                offset += chunk.length;
                            }
                        } finally {
                            // Closed even if reading a chunk throws.
                            payloadCursor.close();
                        }
                        builder.e = new m_2(encoding, payload);
                    }
                    if (!cursor.isNull(6)) {
                        builder.c = cursor.getInt(6);
                    }
                    if (!cursor.isNull(8)) {
                        builder.d = cursor.getInt(8);
                    }
                    if (!cursor.isNull(9)) {
                        builder.b = cursor.getString(9);
                    }
                    if (!cursor.isNull(10)) {
                        builder.i = cursor.getBlob(10);
                    }
                    if (!cursor.isNull(11)) {
                        builder.j = cursor.getBlob(11);
                    }
                    final i_2 event = builder.f();
                    final j_2 context = (j_2)extra;
                    final M3.b_2 persistedEvent = new M3.b_2(rowId, context, event);
                    ((ArrayList)ref).add(persistedEvent);
                }
                return null;
            }
            case 5: {
                final SQLiteDatabase database = (SQLiteDatabase)o;
                final M3.g store = (M3.g)owner;
                final long dbSize = store.a().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.a().compileStatement("PRAGMA page_size").simpleQueryForLong();
                final M3.a_2 config = store.d;
                final long maxSize = config.a;
                final i_2 event = (i_2)ref;
                final String transportName = event.a;
                // At or above the limit nothing is inserted. One CACHE_FULL drop is recorded for
                // this transport, and -1 is returned in place of a row id.
                if (dbSize >= maxSize) {
                    store.g(1L, I3.c_2.CACHE_FULL, transportName);
                    return -1L;
                }
                final j_2 context = (j_2)extra;
                // An existing context row is reused; otherwise one is inserted with
                // next_request_ms 0.
                final Long existingId = M3.g.b(database, context);
                long contextId;
                if (existingId != null) {
                    contextId = existingId;
                }
                else {
                    final ContentValues values = new ContentValues();
                    values.put("backend_name", context.a);
                    values.put("priority", Integer.valueOf(P3.a_2.a(context.c)));
                    values.put("next_request_ms", Integer.valueOf(0));
                    final byte[] extras = context.b;
                    if (extras != null) {
                        // Flag 0 is Base64.DEFAULT, which wraps output lines.
                        values.put("extras", Base64.encodeToString(extras, 0));
                    }
                    contextId = database.insert("transport_contexts", (String)null, values);
                }
                final m_2 encodedPayload = event.c;
                final byte[] bytes = encodedPayload.b;
                final int length = bytes.length;
                final int maxBlobSize = config.e;
                // A payload of exactly maxBlobSize still stays inline. Otherwise the events row
                // keeps an empty payload and the bytes go to event_payloads.
                final boolean inline = length <= maxBlobSize;
                final byte[] inlinePayload = inline ? bytes : new byte[0];
                final ContentValues eventValues = new ContentValues();
                eventValues.put("context_id", Long.valueOf(contextId));
                eventValues.put("transport_name", transportName);
                eventValues.put("timestamp_ms", Long.valueOf(event.d));
                eventValues.put("uptime_ms", Long.valueOf(event.e));
                eventValues.put("payload_encoding", encodedPayload.a.a);
                eventValues.put("code", event.b);
                eventValues.put("num_attempts", Integer.valueOf(0));
                eventValues.put("inline", Boolean.valueOf(inline));
                eventValues.put("payload", inlinePayload);
                eventValues.put("product_id", event.g);
                eventValues.put("pseudonymous_id", event.h);
                eventValues.put("experiment_ids_clear_blob", event.i);
                eventValues.put("experiment_ids_encrypted_blob", event.j);
                final Long eventId = database.insert("events", null, eventValues);
                if (!inline) {
                    // For example, 2500 bytes with a limit of 1000 gives ceil(2.5) = 3 chunks:
                    // [0,1000), [1000,2000) and [2000,2500). Their sequence_num runs 1 to 3,
                    // matching the read order of kind 6.
                    final int chunkCount = (int)Math.ceil(bytes.length / (double)maxBlobSize);
                    for (int i = 1; i <= chunkCount; ++i) {
                        final byte[] chunk = Arrays.copyOfRange(bytes, (i - 1) * maxBlobSize, Math.min(i * maxBlobSize, bytes.length));
                        final ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", eventId);
                        chunkValues.put("sequence_num", Integer.valueOf(i));
                        chunkValues.put("bytes", chunk);
                        database.insert("event_payloads", null, chunkValues);
                    }
                }
                // One event_metadata row is written per metadata entry, each keyed by the new
                // event id.
                for (final Iterator iterator = Collections.unmodifiableMap(event.f).entrySet().iterator(); iterator.hasNext();) {
                    final Map.Entry entry = (Map.Entry)iterator.next();
                    final ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", eventId);
                    metadataValues.put("name", (String)entry.getKey());
                    metadataValues.put("value", (String)entry.getValue());
                    database.insert("event_metadata", null, metadataValues);
                }
                return eventId;
            }
        }
    }

    /**
     * Builds one entry per track in the group, so formatSupport needs at least trackGroup.a
     * elements. Every entry shares the same owner, ref and extra.
     */
    @Override
    public x0_2 d(final int n, final S_2 trackGroup, final int[] formatSupport) {
        final P_2 builder = T_2.s();
        for (int i = 0; i < trackGroup.a; ++i) {
            final int support = formatSupport[i];
            final String first = (String)this.ref;
            final String second = (String)this.extra;
            final J0.j_2 parameters = (J0.j_2)this.owner;
            builder.b(new J0.m_2(n, trackGroup, i, parameters, support, first, second));
        }
        return builder.g();
    }

    @Override
    public Object f() {
        final K3.a_2 scheduler = (K3.a_2)this.owner;
        final M3.g store = (M3.g)scheduler.d;
        final j_2 context = (j_2)this.ref;
        final i_2 event = (i_2)this.extra;
        // Debug output appears only when the tag is loggable at level 3, Log.DEBUG.
        final String tag = "TRuntime.".concat("SQLiteEventStore");
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=" + context.c + ", name=" + event.a + " for destination " + context.a);
        }
        // The event is written through a kind 5 handler, the insert path of apply, before
        // scheduler.a.a is called for the context.
        store.c(new MultiTaskHandler(store, event, context, 5));
        scheduler.a.a(context, 1, false);
        return null;
    }
}
