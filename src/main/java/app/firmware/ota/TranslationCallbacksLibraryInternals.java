package app.firmware.ota;

import app.callback.DeviceCallbacks;
import app.context.ContextHolder;
import model.ModelHolder;
import service.callback.ServiceCallback;
import android.content.Context;
import app.work.TaskWrapper;
import androidx.media3.common.Format;
import com.google.android.gms.common.internal.Preconditions;
import app.holder.CallbackHolder;
import app.release.ReleaseHandler;
import app.resource.Releasable;
import app.resource.ResourceHandle;
import app.media.CodecUtil;
import app.io.DataSource;
import app.io.EndOfDataException;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import app.analytics.EventRelay;
import analytics.AnalyticsEventListener;
import analytics.AnalyticsClient;
import com.google.android.gms.internal.measurement.Z_2;
import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.m0_2;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

/**
 * Library code that R8 merged into {@link TranslationCallbacks}: Crashlytics' Analytics event relay and
 * error-event logger, media3's DefaultTrackNameProvider, Glide's image-header stream reader, a Retrofit
 * converter, a resource-release callback holder, a library holder of a DeviceCallbacks and a task wrapper
 * (kind 11, which nothing creates or reads) and a component provider building a ModelHolder from a
 * ContextHolder's context (ServiceCallback, asked only by other library code). Those libraries serve them; nothing in the app uses
 * them, so this file stays out of the build (build/excluded.txt).
 */
public final class TranslationCallbacksLibraryInternals implements DataSource, Converter, AnalyticsEventListener, ServiceCallback {
    public final int kind;
    public Object target;

    /** TranslationCallbacks(int)'s kinds other than 9. */
    public TranslationCallbacksLibraryInternals(int i) {
        this.kind = i;
        this.target = new com.bumptech.glide.c_2(8);
    }

    public TranslationCallbacksLibraryInternals(ResourceHandle resourceHandle) {
        this.kind = 22;
        Preconditions.checkNotNull(resourceHandle);
        this.target = resourceHandle;
    }

    public TranslationCallbacksLibraryInternals(AnalyticsClient analyticsClient) {
        this.kind = 25;
        Objects.requireNonNull(analyticsClient);
        this.target = analyticsClient;
    }

    public TranslationCallbacksLibraryInternals(Resources resources) {
        this.kind = 28;
        this.target = resources;
    }

    public TranslationCallbacksLibraryInternals(DeviceCallbacks deviceCallbacks, TaskWrapper taskWrapper) {
        this.kind = 11;
        this.target = deviceCallbacks;
    }

    /**
     * Duplicate subscriptions are detected by equals on each Pair's first element, under the
     * list's own monitor. The Pair is added before registration, so a concurrent second call is
     * rejected even while the first is still registering.
     */
    public void registerEventListener(EventRelay subscription) {
        m0_2 measurement = (m0_2) this.target;
        ArrayList listeners = measurement.c;
        j0_2 listener;
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                if (subscription.equals(((Pair) listeners.get(i)).first)) {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            listener = new j0_2(subscription);
            listeners.add(new Pair(subscription, listener));
        }
        // When the field is null, or direct registration throws any of the listed exceptions,
        // control falls through to the call below with the same listener.
        if (measurement.f != null) {
            try {
                measurement.f.registerOnMeasurementEventListener(listener);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException unused) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        measurement.a(new Z_2(measurement, listener));
    }

    /**
     * Only an empty or null first argument is accepted. The second argument is ignored, and the
     * event time is the current wall-clock time.
     */
    @Override
    public void logErrorEvent(String str, String str2, Bundle bundle) {
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException("Unexpected call on client side");
        }
        ((AnalyticsClient) this.target).logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    // Two bytes, big-endian.
    @Override
    public int readUnsignedShort() throws IOException {
        // Java evaluates the left read first, so the first byte is the high one. For example, 0x12
        // then 0x34 gives 0x1234 (4660). The result stays within 0..65535.
        return readByte() << 8 | readByte();
    }

    /**
     * Language name from the track's language tag plus labels for flag bits 2, 4, 8 and 1088 (1024
     * | 64), joined in that fixed order.
     */
    public String getLanguageDisplayName(Format trackFormat) {
        String strJoinNonEmpty = "";
        String languageDisplayName = trackFormat.language;
        // "und" (ISO 639 undetermined) is treated the same as no language.
        if (!TextUtils.isEmpty(languageDisplayName) && !"und".equals(languageDisplayName)) {
            Locale localeForLanguageTag = Locale.forLanguageTag(languageDisplayName);
            languageDisplayName = localeForLanguageTag.getDisplayName(Locale.getDefault(Locale.Category.DISPLAY));
            if (!TextUtils.isEmpty(languageDisplayName)) {
                try {
                    // Upper-cases the first code point, not the first char, so a letter outside
                    // the BMP is not split. For example, "français" becomes "Français". If this
                    // throws, the name is kept unchanged.
                    int iOffsetByCodePoints = languageDisplayName.offsetByCodePoints(0, 1);
                    String strSubstring = languageDisplayName.substring(0, iOffsetByCodePoints);
                    Locale defaultDisplay = Locale.getDefault(Locale.Category.DISPLAY);
                    languageDisplayName = strSubstring.toUpperCase(defaultDisplay) + languageDisplayName.substring(iOffsetByCodePoints);
                } catch (IndexOutOfBoundsException unused) {
                }
            } else {
                languageDisplayName = "";
            }
        } else {
            languageDisplayName = "";
        }
        int i = trackFormat.roleFlags;
        if ((i & 2) != 0) {
            strJoinNonEmpty = ((Resources) this.target).getString(2132083763);
        }
        if ((i & 4) != 0) {
            strJoinNonEmpty = joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083766));
        }
        if ((i & 8) != 0) {
            strJoinNonEmpty = joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083765));
        }
        if ((i & 1088) != 0) {
            strJoinNonEmpty = joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083764));
        }
        String strJoinNonEmpty2 = joinNonEmpty(languageDisplayName, strJoinNonEmpty);
        // Only when both language and flag labels are empty does the track title get used, and an
        // empty title gives "".
        if (TextUtils.isEmpty(strJoinNonEmpty2)) {
            String label = trackFormat.label;
            if (!TextUtils.isEmpty(label)) {
                strJoinNonEmpty2 = label;
            } else {
                strJoinNonEmpty2 = "";
            }
        }
        return strJoinNonEmpty2;
    }

    /**
     * ofNullable turns a null mapping result into Optional.empty instead of returning null.
     */
    @Override
    public Object convert(Object obj) throws IOException {
        ResponseBody responseBody = (ResponseBody) obj;
        return Optional.ofNullable(((Converter) this.target).convert(responseBody));
    }

    /**
     * Returns 0..255. End of stream raises EndOfDataException instead of returning -1, so callers
     * never mix the sentinel into data.
     */
    @Override
    public short readByte() throws IOException {
        int iRead = ((InputStream) this.target).read();
        if (iRead == -1) {
            throw new EndOfDataException();
        }
        return (short) iRead;
    }

    /**
     * Same flag labels and order as getLanguageDisplayName, without the language. Returns "" when
     * none of the bits are set.
     */
    public String buildFeatureDescription(Format trackFormat) {
        String strJoinNonEmpty = "";
        if ((trackFormat.roleFlags & 2) != 0) {
            strJoinNonEmpty = ((Resources) this.target).getString(2132083763);
        }
        int i = trackFormat.roleFlags;
        if ((i & 4) != 0) {
            strJoinNonEmpty = joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083766));
        }
        if ((i & 8) != 0) {
            strJoinNonEmpty = joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083765));
        }
        return (i & 1088) != 0 ? joinNonEmpty(strJoinNonEmpty, ((Resources) this.target).getString(2132083764)) : strJoinNonEmpty;
    }

    /**
     * Returns the number of bytes actually skipped. A negative count skips nothing and returns 0.
     */
    @Override
    public long skip(long j) throws IOException {
        if (j < 0) {
            return 0L;
        }
        long j2 = j;
        while (j2 > 0) {
            long jSkip = ((InputStream) this.target).skip(j2);
            // InputStream.skip may return 0 before the end is reached. In that case a single-byte
            // read makes progress, and -1 from that read ends the loop. For example, skip(10) with
            // 4 bytes left returns 4.
            if (jSkip > 0) {
                j2 -= jSkip;
            } else if (((InputStream) this.target).read() != -1) {
                j2--;
            } else {
                break;
            }
        }
        return j - j2;
    }

    /**
     * Builds a track label. Support level 2, 1 or -1 decides which parts are shown. When the
     * decoder reports -1, the level is worked out from the codecs string and then from the format
     * fields.
     */
    public String getTrackTitle(Format trackFormat) {
        int iSupportsFormat = CodecUtil.getDecoderSupport(trackFormat.sampleMimeType);
        int i = trackFormat.channelCount;
        int i2 = trackFormat.height;
        int i3 = trackFormat.width;
        if (iSupportsFormat == -1) {
            String strFindSupportedCodec = null;
            String str = trackFormat.codecs;
            if (str != null) {
                // Splits on commas with any surrounding whitespace. For example, " a , b " gives
                // ["a", "b"]. A limit of -1 keeps trailing empty entries.
                String[] codecs = TextUtils.isEmpty(str) ? new String[0] : str.trim().split("(\\s*,\\s*)", -1);
                for (String codec : codecs) {
                    String strNormalizeCodec = CodecUtil.normalizeCodec(codec);
                    // The first normalised codec that is supported gives level 2. Otherwise the
                    // first codec that is known gives level 1.
                    if (strNormalizeCodec != null && CodecUtil.isCodecSupported(strNormalizeCodec)) {
                        strFindSupportedCodec = strNormalizeCodec;
                        break;
                    }
                }
            }
            if (strFindSupportedCodec != null) {
                iSupportsFormat = 2;
            } else {
                if (str != null) {
                    String[] codecs = TextUtils.isEmpty(str) ? new String[0] : str.trim().split("(\\s*,\\s*)", -1);
                    for (String codec : codecs) {
                        String strNormalizeCodec = CodecUtil.normalizeCodec(codec);
                        if (strNormalizeCodec != null && CodecUtil.isCodecKnown(strNormalizeCodec)) {
                            strFindSupportedCodec = strNormalizeCodec;
                            break;
                        }
                    }
                }
                // With no codec match, a width or height gives level 2. With neither, a channel
                // count or sample rate gives level 1. With none of these the level stays -1.
                iSupportsFormat = strFindSupportedCodec != null ? 1 : (i3 == -1 && i2 == -1) ? (i == -1 && trackFormat.sampleRate == -1) ? -1 : 1 : 2;
            }
        }
        String strJoinNonEmpty;
        Resources resources = (Resources) this.target;
        int i4 = trackFormat.bitrate;
        if (iSupportsFormat == 2) {
            String strBuildFeatureDescription = buildFeatureDescription(trackFormat);
            // Resolution is shown only when both width and height are set. Bitrate is shown in
            // millions, so 2500000 becomes 2.5.
            strJoinNonEmpty = joinNonEmpty(strBuildFeatureDescription, (i3 == -1 || i2 == -1) ? "" : resources.getString(2132083762, Integer.valueOf(i3), Integer.valueOf(i2)), i4 != -1 ? resources.getString(2132083760, Float.valueOf(i4 / 1000000.0f)) : "");
        } else if (iSupportsFormat == 1) {
            // Channel labels follow the count: 1, 2, 6 or 7, 8, and any other count of 3 or more
            // each get their own string. A count below 1 adds no label.
            strJoinNonEmpty = joinNonEmpty(getLanguageDisplayName(trackFormat), (i == -1 || i < 1) ? "" : i != 1 ? i != 2 ? (i == 6 || i == 7) ? resources.getString(2132083772) : i != 8 ? resources.getString(2132083771) : resources.getString(2132083773) : resources.getString(2132083770) : resources.getString(2132083761), i4 != -1 ? resources.getString(2132083760, Float.valueOf(i4 / 1000000.0f)) : "");
        } else {
            strJoinNonEmpty = getLanguageDisplayName(trackFormat);
        }
        // If no part produced text, a non-blank language is used through its own format string.
        // Otherwise a fixed fallback string is returned.
        if (!strJoinNonEmpty.isEmpty()) {
            return strJoinNonEmpty;
        }
        String label = trackFormat.language;
        if (label != null && !label.trim().isEmpty()) {
            return resources.getString(2132083775, label);
        }
        return resources.getString(2132083774);
    }

    /**
     * Skips empty parts. The first non-empty part is used as is, and each later one is combined
     * with it through a format string. For example, ("", "A", "", "B") gives one combined string
     * of A and B. A null element throws at isEmpty.
     */
    public String joinNonEmpty(String... strArr) {
        String str = "";
        for (String str2 : strArr) {
            if (!str2.isEmpty()) {
                str = TextUtils.isEmpty(str) ? str2 : ((Resources) this.target).getString(2132083759, str, str2);
            }
        }
        return str;
    }

    /**
     * The handler is set first, then each callback is released in list order. The list is cleared
     * and the owner dropped only after every release returns.
     */
    public void releaseCallbacks(ReleaseHandler releaseHandler) {
        CallbackHolder callbackHolder = (CallbackHolder) this.target;
        callbackHolder.handler = releaseHandler;
        Iterator it = ((LinkedList) callbackHolder.callbacks).iterator();
        while (it.hasNext()) {
            ((Releasable) it.next()).release();
        }
        ((LinkedList) callbackHolder.callbacks).clear();
        callbackHolder.owner = null;
    }

    @Override
    public Object get() {
        Context context = (Context) ((ContextHolder) this.target).context;
        return new ModelHolder(context);
    }
}
