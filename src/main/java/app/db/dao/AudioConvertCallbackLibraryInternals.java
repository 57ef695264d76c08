/*
 * Three unrelated jobs share the untyped slots first, second and third, and each reads them as
 * different types, so an instance serves only one job. The list constructor fills the slots for
 * closed captions: addCaptionTracks opens one caption output per CEA-608 or CEA-708 format. encode
 * reads the slots as two maps and a fallback encoder and writes a Payload with the encoder
 * registered for its class. get reads them as three value providers and builds a DataRepository.
 */
package app.db.dao;

import androidx.media3.common.Format;
import app.audio.ConvertCallback;
import app.firmware.ota.ImageFileChecker;
import app.delegate.ResultDispatcher;
import ftp.download.DownloadContext;
import ftp.download.DownloadRequest;
import ftp.download.RetryCounter;
import app.encoder.Encoder;
import app.encoder.EncodingException;
import app.encoder.ObjectEncoder;
import app.encoding.EncoderContext;
import app.extractor.Listener;
import app.extractor.Response;
import app.fallback.FallbackEncoder;
import app.format.LogFormatter;
import app.inject.ValueFactory;
import app.inject.ValueProvider;
import app.log.AppLog;
import androidx.media3.common.MimeTypes;
import app.payload.Payload;
import crash.process.PlatformInfoProvider;
import app.media.tasks.GlassFileBuilder;
import app.remote.RemoteSource;
import app.repository.DataRepository;
import media.runtime.NativeRuntime;
import app.screenshot.ScreenshotResourceException;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.store.LocalStore;
import app.text.Strings;
import app.track.BindingUtils;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.coroutines.CoroutineContext;

/**
 * Library code that R8 merged into {@link AudioConvertCallback}: media3's closed-caption
 * user-data reader (caption tracks), Firebase encoders' protobuf encoding step and a Firebase
 * Sessions repository provider. Those libraries hold them; nothing in the app calls them, so this
 * file stays out of the build (build/excluded.txt).
 */
final class AudioConvertCallbackLibraryInternals implements ValueFactory {
    /**
     * For captions: first is the Format list, second the Response outputs and third a
     * GlassFileBuilder; encode and get cast the same slots to other types.
     */
    Object first, second, third;

    /**
     * The list must hold Formats, because addCaptionTracks casts each entry; the outputs array has
     * one slot per format.
     */
    AudioConvertCallbackLibraryInternals(List list) {
        this.first = list;
        this.second = new Response[list.size()];
        this.third = new GlassFileBuilder(new ResultDispatcher(this, 23));
    }

    public void addCaptionTracks(Listener extractorOutput, BindingUtils bindingUtils) {
        int i = 0;
        while (true) {
            Response[] outputs = (Response[]) this.second;
            if (i >= outputs.length) {
                return;
            }
            // nextId and then checkInitialized must come before trackId is read, so each caption
            // gets a new track id; 3 is the track type passed to track.
            bindingUtils.nextId();
            bindingUtils.checkInitialized();
            Response output = extractorOutput.track(bindingUtils.trackId, 3);
            Format format = (Format) ((List) this.first).get(i);
            String mimeType = format.sampleMimeType;
            boolean valid = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            // Any sample MIME type other than application/cea-608 or application/cea-708 fails
            // this check before any format is written for that index.
            ImageFileChecker.checkArgument(valid, "Invalid closed caption MIME type provided: %s", mimeType);
            String id = format.id;
            // A format with no id takes bindingUtils.formatId, which is read only after another
            // checkInitialized.
            if (id == null) {
                bindingUtils.checkInitialized();
                id = bindingUtils.formatId;
            }
            // The container is always video/mp2t; the selection flags, language, accessibility
            // channel and initialization data are copied from the source format.
            Format.Builder builder = new Format.Builder()
                    .setId(id)
                    .setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t"))
                    .setSampleMimeType(MimeTypes.normalizeMimeType(mimeType))
                    .setSelectionFlags(format.selectionFlags)
                    .setLanguage(format.language)
                    .setAccessibilityChannel(format.accessibilityChannel)
                    .setInitializationData(format.initializationData);
            LogFormatter.writeFormat(builder, output);
            // Slot i of the outputs array holds the output made for format i.
            outputs[i] = output;
            i++;
        }
    }

    public void encode(Payload payload, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        Object defaults = EncoderContext.DEFAULTS;
        EncoderContext context = new EncoderContext(byteArrayOutputStream, (HashMap) this.first, (HashMap) this.second, (FallbackEncoder) this.third);
        // The encoder is looked up by Payload.class in the first map; when none is registered,
        // encoding stops with an EncodingException that names the class.
        Encoder encoder = (ObjectEncoder) ((HashMap) this.first).get(Payload.class);
        String valueOf = String.valueOf(Payload.class);
        if (encoder != null) {
            encoder.encode(payload, context);
        } else {
            throw new EncodingException("No encoder for " + valueOf);
        }
    }

    /**
     * Each call reads all three providers again, in the order context, remote source, local store,
     * and returns a new DataRepository.
     */
    @Override
    public Object get() {
        CoroutineContext context = (CoroutineContext) ((ValueProvider) this.first).get();
        RemoteSource remoteSource = (RemoteSource) ((ValueProvider) this.second).get();
        LocalStore localStore = (LocalStore) ((ValueProvider) this.third).get();
        return new DataRepository(context, remoteSource, localStore);
    }
}
