/*
 * Performs one-time renderer setup and holds three standalone helpers. A synchronized initializer
 * loads a service proxy on its first successful call, puts the proxy's config and disk cache into
 * shared static holders, and then records and logs the renderer type. The helpers are a UTF-8
 * decoder over a range of a ByteBuffer, a list-builder finalizer, and a walker that returns a
 * sequence's last element. The two public fields are process-wide state that initPreferredRenderer
 * updates, so a reader sees type 1 until a successful call reports 2.
 */
package app.media3

// Library code that R8 merged into app.media3.MediaUtils and nothing in the app calls: play-services-maps'
// MapsInitializer.initialize (renderer choice), protobuf's Utf8 safe decoder, the Kotlin stdlib ListBuilder's
// build(), navigation's findStartDestination. The served libraries hold them; this file is left out of the
// build (build/excluded.txt).

import android.content.Context
import android.util.Log
import app.util3.AppUtils
import com.google.protobuf.InvalidProtocolBufferException
import java.nio.ByteBuffer
import audioframe.AudioFrame2
import audioframe.CreateBondFallback
import com.google.android.gms.internal.measurement.D1_2
import com.dravelio.base.utils.FileMover
import com.dravelio.base.utils.MediaFileUtils
import kotlin.collections.builders.ListBuilder
import app.navigation.MiscMapper
import mapsservice.MediaServiceProxy
import com.google.android.gms.dynamic.ObjectWrapper
import precondition.Checks
import measurement.service.DiskCache
import remoteservice.ServiceHelper
import renderer.RendererLoadException
import rendererinit.RendererInitException
import sequence.SequenceUtils
import android.os.RemoteException

object LibraryInternals {
        /** 是否已初始化渲染器。  */
        @JvmField
        var rendererInitialized = false
        /** 缓存的渲染器类型，用于后续日志输出。1=LEGACY, 2=LATEST。  */
        @JvmField
        var rendererType = 1

        /** 初始化预设渲染器，只在第一次调用时执行实际工作，后续调用直接返回 0。  */
        @JvmStatic
        @Synchronized
        fun initPreferredRenderer(context: Context): Int {
            // A null context fails at once, before any state is touched.
            Checks.requireNonNullWithMessage(context, "Context is null")
            val str: String = "null"
            // This line always logs the literal "null". The same string is the fallback name below
            // for any renderer type other than 1 or 2.
            Log.d("a", "preferredRenderer: " + str)
            if (!rendererInitialized) {
                val serviceProxy: MediaServiceProxy
                try {
                    // If loading fails, its code is returned and rendererInitialized stays false,
                    // so a later call tries again.
                    serviceProxy = D1_2.U(context)
                } catch (e: RendererLoadException) {
                    return e.code
                }
                try {
                    val config = serviceProxy.createConfig()
                    Checks.requireNonNull(config)
                    FileMover.config = config
                    val delegate: DiskCache = serviceProxy.createDiskCache()
                    // The disk cache is installed only when none is set yet, while the config is
                    // overwritten every time this block runs.
                    if (MediaFileUtils.diskCache == null) {
                        Checks.requireNonNullWithMessage(delegate, "delegate must not be null")
                        MediaFileUtils.diskCache = delegate
                    }
                } catch (e: RemoteException) {
                    // A remote failure here aborts initialization with the cause wrapped, and the
                    // flag again stays false.
                    throw RendererInitException(14, e)
                }
                // The flag is set before the optional calls below, so a failure in those calls
                // does not cause a retry.
                rendererInitialized = true
                // 非关键的远程调用失败时只记录日志，不中断初始化。
                try {
                    // 获取渲染器类型
                    val transactAndReadException = serviceProxy.transact(serviceProxy.obtainParcel(), 9)
                    // The reply parcel is recycled right after its single int is read.
                    val readInt = transactAndReadException.readInt()
                    transactAndReadException.recycle()

                    if (readInt == 2) { // 2 代表 LATEST
                        rendererType = 2
                    }
                    // The context is sent as a binder object through ObjectWrapper, followed by an
                    // int 0.
                    val wrapContext = ObjectWrapper.wrap(context)
                    val obtainParcel2 = serviceProxy.obtainParcel()
                    ServiceHelper.writeBinder(obtainParcel2, wrapContext)
                    obtainParcel2.writeInt(0)
                    serviceProxy.send(obtainParcel2, 10)
                } catch (e: RemoteException) {
                    // 只记录日志
                    Log.e("a", "Failed to retrieve renderer type or log initialization.", e)
                }

                // 最终确定并打印渲染器类型用于日志记录
                val finalRendererName: String =
                    when (rendererType) {
                        1 -> "LEGACY"
                        2 -> "LATEST"
                        else -> str
                    }
                // Only the call that initializes logs this line. Later calls skip the whole block
                // and return 0.
                Log.d("a", "loadedRenderer: $finalRendererName")
            }
            return 0
        }

        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun decodeUtf8Default(buffer: ByteBuffer, index: Int, size: Int): String {
            // OR-ing the three values gives a negative result if any one of them is negative,
            // which checks index, size and remaining room in one test. For example, limit 10,
            // index 8 and size 4 give 10 - 8 - 4 = -2, so this throws.
            if ((index or size or (buffer.limit() - index - size)) < 0) {
                throw ArrayIndexOutOfBoundsException(
                    java.lang.String.format("buffer limit=%d, index=%d, limit=%d", buffer.limit(), index, size));
            }
            val limit = index + size;
            // The longest possible resulting String is the same as the number of input bytes, when all
            // bytes are ASCII.
            var offset = index;
            val resultArr = CharArray(size);
            var resultPos = 0

            // Optimize for interior runs of ASCII bytes.
            var c: Int
            // Reads by absolute index, so the buffer's position never moves.
            while (offset < limit) {
                c = buffer.get(offset).toInt()
                if (c < 0) {
                    break
                }
                offset++
                resultArr[resultPos++] = c.toChar()
            }

            // Continues from the first non-ASCII byte. ASCII bytes found later are still copied
            // one at a time.
            var offset1 = offset
            while (offset1 < limit) {
                val byte1 = buffer.get(offset1++)
                // Bytes are signed, so lead bytes 0x80 to 0xDF fall below -0x20 (two-byte branch),
                // 0xE0 to 0xEF fall below -0x10 (three-byte branch), and 0xF0 to 0xFF reach the
                // four-byte branch.
                if (byte1 >= 0) {
                    resultArr[resultPos++] = byte1.toInt().toChar();
                } else if (byte1 < -0x20) {
                    // A two-byte sequence.
                    if (offset1 >= limit) {
                        throw InvalidProtocolBufferException.b();
                    }
                    AppUtils.writeTwoByteChar(byte1, buffer.get(offset1++), resultArr, resultPos++);
                } else if (byte1 < -0x10) {
                    // A three-byte sequence.
                    if (offset1 >= limit - 1) {
                        // Throws when fewer than two bytes follow the lead byte. For example, a
                        // lead byte at limit - 2 leaves offset1 at limit - 1, which fails the
                        // check.
                        throw InvalidProtocolBufferException.b();
                    }
                    AppUtils.writeThreeByteChar(
                        byte1,
                        buffer.get(offset1++),
                        buffer.get(offset1++),
                        resultArr,
                        resultPos++
                    );
                } else {
                    // A four-byte sequence.
                    if (offset1 >= limit - 2) {
                        throw InvalidProtocolBufferException.b();
                    }
                    AppUtils.writeSupplementaryChar(
                        byte1,
                        buffer.get(offset1++),
                        buffer.get(offset1++),
                        buffer.get(offset1++),
                        resultArr,
                        resultPos++
                    );
                    // 4-byte case requires two chars.
                    resultPos++;
                }
            }

            // resultPos counts the chars written, which can be fewer than size when multi-byte
            // sequences occur, so only that prefix becomes the String.
            return String(resultArr, 0, resultPos);
        }


        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <E> asReadOnlyList(builder: ListBuilder<E>): ListBuilder<E> {
            builder.q()
            builder.c = true
            return if (builder.b > 0) builder else ListBuilder.d as ListBuilder<E>
        }

        @JvmStatic
        fun lastElement(frame: AudioFrame2): CreateBondFallback {
            // Walks the whole sequence built from frame and MiscMapper(22), keeping each element
            // in turn, so the result is the last one. An empty sequence throws
            // NoSuchElementException, and a sequence that never ends never returns.
            val iterator = SequenceUtils.generate(MiscMapper(22), frame).iterator()
            if (!iterator.hasNext()) {
                throw NoSuchElementException("Sequence is empty.")
            }
            var last = iterator.next()
            while (iterator.hasNext()) {
                last = iterator.next()
            }
            return last as CreateBondFallback
        }
}
