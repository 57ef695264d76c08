package app.glasses;

import C0.K;
import H2.h;
import Q2.v_2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import app.util4.ImageCropUtil;
import analytics.E1_2;
import analytics.W_2;

/**
 * Library code that R8 merged into {@link GlassesManager}: Volley's network-response callback,
 * Glide's ParcelFileDescriptor image reader and resource encoder holder, Tink's AES-CMAC key builder
 * and primitive-set prefix lookup, Crashlytics' wait for the Analytics "_ae" event and ConstraintLayout's
 * BasicMeasure. Those libraries serve them; nothing in the app uses them, so this file stays out of the
 * build (build/excluded.txt).
 */
public class GlassesManagerLibraryInternals implements E5.b_2, E5.a_2, v_2, W_2 {
    public Object first;
    public Object second;
    public Object third;

    public GlassesManagerLibraryInternals(E1_2 callback, String name, ArrayList list) {
        this.first = name;
        second = list;
        Objects.requireNonNull(callback);
        third = callback;
    }

    public GlassesManagerLibraryInternals(H2.b_2 encoder, Object data, h options) {
        this.first = encoder;
        second = data;
        third = options;
    }

    @Override
    public void a(String str, int i, IOException iOException, byte[] bArr, Map map) {
        // Always reports true, with the name and list given to the first constructor.
        ArrayList list = (ArrayList) second;
        ((E1_2) third).w(true, i, iOException, bArr, (String) first, list);
    }

    // 依次用每个解析器读取方向，返回第一个有效结果；每次读取后都重置文件描述符
    @Override
    public int b() throws IOException {
        ParcelFileDescriptorRewinder rewinder = (ParcelFileDescriptorRewinder) third;
        K arrayPool = (K) this.first;
        ArrayList parsers = (ArrayList) second;
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            H2.c_2 parser = (H2.c_2) parsers.get(i);
            Q2.w_2 stream = null;
            int orientation;
            try {
                // Each parser gets a fresh stream on the rewound descriptor, since a parser may
                // read any amount of the header.
                stream = new Q2.w_2(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                orientation = parser.c(stream, arrayPool);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {}
                }
                // Rewound again in finally, so the next parser and c() start at offset 0 even when
                // a parser throws. The exception still propagates.
                rewinder.rewindAndGet();
            }
            // -1 means the parser found no orientation. An empty parser list also yields -1.
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    @Override
    public Bitmap c(BitmapFactory.Options options) throws IOException {
        // Rewinds first, so earlier header reads do not shift where decoding starts.
        return BitmapFactory.decodeFileDescriptor(((ParcelFileDescriptorRewinder) third).rewindAndGet().getFileDescriptor(), null, options);
    }

    @Override
    public void d() {

    }

    // 依次用每个解析器读取图片类型，返回第一个已知类型
    @Override
    public ImageHeaderParser.ImageType e() throws IOException {
        ParcelFileDescriptorRewinder rewinder = (ParcelFileDescriptorRewinder) third;
        K arrayPool = (K) this.first;
        ArrayList parsers = (ArrayList) second;
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            H2.c_2 parser = (H2.c_2) parsers.get(i);
            Q2.w_2 stream = null;
            ImageHeaderParser.ImageType type;
            try {
                stream = new Q2.w_2(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                type = parser.b(stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {}
                }
                rewinder.rewindAndGet();
            }
            // An empty parser list, or every parser answering UNKNOWN, yields UNKNOWN.
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public o5.a_2 buildKey() throws GeneralSecurityException {
        o5.e_2 parameters = (o5.e_2) this.first;
        if (parameters != null) {
            A7.h keyBytes = (A7.h) second;
            if (keyBytes != null) {
                // The size in the parameters must equal the key length exactly.
                int length = ((u5.a_2) keyBytes.b).a.length;
                if (parameters.b != length) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                o5.d_2 noPrefix = o5.d_2.f;
                o5.d_2 variant = parameters.d;
                // An ID is required exactly when the variant is not noPrefix. Both mismatches
                // throw.
                if (variant != noPrefix && (Integer) third == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (variant == noPrefix && (Integer) third != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                // 按变体生成输出前缀：无前缀为空，否则为 1 字节标记加 4 字节 ID
                u5.a_2 outputPrefix;
                if (variant == noPrefix) {
                    outputPrefix = u5.a_2.a(new byte[0]);
                } else if (variant != o5.d_2.e && variant != o5.d_2.d) {
                    if (variant != o5.d_2.c) {
                        throw new IllegalStateException("Unknown AesCmacParametersParameters.Variant: "
                                + ((o5.e_2) this.first).d);
                    }
                    // putInt writes big-endian. Example: ID 258 gives 01 00 00 01 02 here and 00
                    // 00 00 01 02 for the other two variants.
                    outputPrefix = u5.a_2.a(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) third).intValue()).array());
                } else {
                    outputPrefix = u5.a_2.a(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) third).intValue()).array());
                }
                return new o5.a_2((o5.e_2) this.first, outputPrefix);
            }
        }
        // Reached when either the parameters or the key bytes are null.
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    public List getByPrefix(byte[] bs) {
        g5.l_2 prefix = new g5.l_2(bs);
        List list = (List) ((ConcurrentHashMap) first).get(prefix);
        if (list != null) {
            return list;
        }
        // A missing prefix returns the shared immutable empty list, so callers must not add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public void l(Bundle bundle, String name) {
        CountDownLatch latch = (CountDownLatch) third;
        // Only the "_ae" event releases the waiter in q(). With no pending latch this does
        // nothing.
        if (latch != null && "_ae".equals(name)) {
            latch.countDown();
        }
    }

    public boolean measure(int measureStrategy, w.d_2 widget, z.e_2 measurer) {
        int[] behaviors = widget.p0;
        x.b_2 result = (x.b_2) second;
        result.a = behaviors[0];
        result.b = behaviors[1];
        result.c = widget.q();
        result.d = widget.k();
        result.i = false;
        result.j = measureStrategy;
        boolean horizontalMatch = result.a == 3;
        boolean verticalMatch = result.b == 3;
        boolean horizontalUseRatio = horizontalMatch && widget.W > 0.0F;
        boolean verticalUseRatio = verticalMatch && widget.W > 0.0F;
        int[] matchConstraints = widget.t;
        // 有宽高比且按比例约束的一边改用固定尺寸测量
        if (horizontalUseRatio && matchConstraints[0] == 4) {
            result.a = 1;
        }
        if (verticalUseRatio && matchConstraints[1] == 4) {
            result.b = 1;
        }
        measurer.b(widget, result);
        widget.O(result.e);
        widget.L(result.f);
        widget.E = result.h;
        widget.I(result.g);
        // result is shared across calls, so the strategy is reset to 0 once measuring is done.
        result.j = 0;
        return result.i;
    }

    public void solveLinearSystem(w.e_2 container, int pass, int width, int height) {
        // 临时清掉最小尺寸再设置宽高，之后恢复（负值按 0 处理）
        int minWidth = container.b0;
        int minHeight = container.c0;
        container.b0 = 0;
        container.c0 = 0;
        container.O(width);
        container.L(height);
        if (minWidth < 0) {
            container.b0 = 0;
        } else {
            container.b0 = minWidth;
        }
        if (minHeight < 0) {
            container.c0 = 0;
        } else {
            container.c0 = minHeight;
        }
        w.e_2 root = (w.e_2) third;
        root.t0 = pass;
        root.U();
    }

    public void updateHierarchy(w.e_2 container) {
        ArrayList widgets = (ArrayList) this.first;
        // Rebuilt from scratch on each call. Only children with behaviour 3 on either axis are
        // kept.
        widgets.clear();
        int size = container.q0.size();
        for (int i = 0; i < size; i++) {
            w.d_2 child = (w.d_2) container.q0.get(i);
            int[] behaviors = child.p0;
            if (behaviors[0] == 3 || behaviors[1] == 3) {
                widgets.add(child);
            }
        }
        container.s0.b = true;
    }

    @Override
    public void q(Bundle bundle) {
        // Locking on second lets only one event wait at a time.
        synchronized (second) {
            D5.c_2 logger = D5.c_2.a;
            logger.f("Logging event _ae to Firebase Analytics with params " + bundle);

            // The latch is set before the event is sent, so a callback to l() during that call is
            // not missed.
            third = new CountDownLatch(1);

            ((f6.c_2) this.first).q(bundle);
            logger.f("Awaiting app exception callback from Analytics...");

            try {
                // Waits at most 500 ms. Timeout and interrupt both fall through to clearing the
                // latch.
                if (((CountDownLatch) third).await(500, TimeUnit.MILLISECONDS)) {
                    logger.f("App exception callback received from Analytics listener.");
                } else {
                    logger.g(null, "Timeout exceeded while awaiting app exception callback from Analytics listener.");
                }
            } catch (InterruptedException interruptedException) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }

            // Cleared so a late "_ae" callback after this point is ignored.
            third = null;
        }
    }

}
