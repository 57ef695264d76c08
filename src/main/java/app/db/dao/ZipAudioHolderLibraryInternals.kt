package app.db.dao

import app.db.PooledQuery
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import O0.G_2
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import com.dravelio.base.db.AppDatabase
import com.dravelio.base.db.AppDatabase_Impl
import com.dravelio.base.db.bean.RecordingTranscription
import com.dravelio.glasses.home.media.MediaDisposableHolder
import crop.ImageCropCallback
import errors.ErrorLog
import fd.H_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import app.db.dao.f_2
import l.N_2
import app.log.AppLog
import analytics.n0_2
import analytics.y_2
import storage.StoragePaths
import t0.E_2
import tts.TtsSession
import tts.RequestState
import util.ProcessLog
import v1.D_2

/**
 * Library code that R8 merged into [ZipAudioHolder]: appcompat's TintTypedArray (attribute
 * reads, drawables, colours, fonts), zip4j's HeaderReader (central directory and end record) and
 * split-file seek, OkHttp's MultipartBody.Builder start, media3's closed-caption SEI reader and
 * play-services' telemetry reporter. Those libraries serve them; nothing in the app calls them, so
 * this file stays out of the build (build/excluded.txt).
 */
class ZipAudioHolderLibraryInternals {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var context: Any? = null

    companion object {
        /**
         * The returned holder owns the TypedArray; recycle2 must be called once reads are done.
         */
        @JvmStatic
        fun obtainAttributes(
            context: Context,
            set: AttributeSet?,
            iss: IntArray,
            defStyleAttr: Int
        ): ZipAudioHolder {
            return ZipAudioHolder(
                context,
                context.obtainStyledAttributes(set, iss, defStyleAttr, 0)
            )
        }

        @JvmStatic
        @Throws(IOException::class)
        fun seekFile(fileObj: RandomAccessFile, offset: Long) {
            // Yc.a_2 instances seek through their field c instead of seeking themselves.
            if (fileObj is Yc.a_2) {
                (fileObj as Yc.a_2).c.seek(offset)
            } else {
                fileObj.seek(offset)
            }
        }
    }

    constructor(mode: Int) {
        when (mode) {
            6 -> {
                val boundary = UUID.randomUUID().toString()
                this.context = y_2.f(boundary)
                this.primary = fd.x_2.e
                this.secondary = ArrayList<Any?>()
            }
            else -> {
                // The raw reader and the 4-byte buffer are what readZipEntries and
                // findEndOfCentralDirectory expect in primary and secondary.
                this.primary = f_2(6)
                this.secondary = ByteArray(4)
            }
        }
    }

    constructor(context: Context, typedArray: TypedArray){
        this.context = context
        this.primary = typedArray
    }

    constructor(context: Context, lastClosestId: n0_2) :super() {
        // -1 means no report has been made yet; reportUsage treats it as always due.
        this.secondary = AtomicLong(-1L)
        val options = W3.q_2("measurement:api")
        this.primary = Y3.c_2(context, Y3.c_2.i, options, U3.f_2.b)
        this.context = lastClosestId
    }

    constructor(supportedMimeTypes: List<t0.p_2>){
        this.context=supportedMimeTypes
        // One output slot per format, filled in list order by createTracks.
        this.primary= arrayOfNulls<G_2>(supportedMimeTypes.size)
        val seiQueue = J0.t_2(h9.a_2(this, 24))
        this.secondary = seiQueue
        seiQueue.z(3)
    }

    fun consume(timeUs: Long, data: w0.q_2) {
        // The header read below takes 9 bytes; shorter payloads are ignored.
        if (data.a() >= 9) {
            val startCode = data.m()
            val identifier = data.m()
            val typeCode = data.z()
            // user data start code, "GA94" identifier and closed caption data type
            if (startCode == 434 && identifier == 1195456820 && typeCode == 3) {
                (this.secondary as J0.t_2).a(timeUs, data)
            }
        }
    }

    fun createTracks(extractorOutput: O0.o, idGenerator: D_2) {
        var index = 0
        while (true) {
            val outputs = this.primary as Array<G_2?>
            if (index >= outputs.size) {
                return
            }
            idGenerator.a()
            idGenerator.b()
            val output = extractorOutput.q(idGenerator.d, 3)
            val format = (this.context as List<*>)[index] as t0.p_2
            val mimeType = format.n
            // Throws for any format whose MIME type is neither CEA-608 nor CEA-708.
            Ua.a_2.o("application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: %s", mimeType)
            val builder = t0.o()
            idGenerator.b()
            builder.a = idGenerator.e
            builder.l = E_2.l("video/mp2t")
            builder.m = E_2.l(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.J = format.K
            builder.p = format.q
            D1.a_2.n(builder, output)
            // outputs[index] pairs with the format at the same index in context.
            outputs[index] = output
            index++
        }
    }

    fun recycle2() {
        (this.primary as TypedArray).recycle()
    }

    /**
     * Returns null when the attribute is absent or has no resource id, with no fallback to
     * typedArray.getDrawable.
     */
    fun getDrawableCompat( index: Int) : Drawable? {
        if ((this.primary as TypedArray).hasValue(index)) {
            val resId = (this.primary as TypedArray).getResourceId(index, 0)
            if (resId != 0) {
                val drawableManager = l.r_2.a()
                val context = this.context as Context
                // Lookups are serialized on the shared drawable manager.
                return synchronized(drawableManager) {
                    drawableManager.a.d(context, resId, true)
                }
            }
        }

        return null
    }

    fun getDrawable( index: Int) : Drawable? {
        val typedArray = this.primary as TypedArray
        if (typedArray.hasValue(index)) {
            val resId = typedArray.getResourceId(index, 0)
            if (resId != 0) {
                val d =   androidx.appcompat.content.res.AppCompatResources.getDrawable(this.context as Context,resId)
                return d
            }
        }
        return typedArray.getDrawable(index)
    }

    fun getColorStateList(
        index: Int
    ): ColorStateList? {
        val typedArray = this.primary as TypedArray
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            // A missing resource id or a null lookup falls back to the TypedArray's own value.
            if (resourceId != 0) {
                val value = androidx.core.content.ContextCompat.getColorStateList(this.context as Context,resourceId)
                if (value != null) {
                    return value
                }
            }
        }
        return typedArray.getColorStateList(index)
    }

    fun loadFont(   index: Int, fontFamilyId: Int, resources: N_2?) : Typeface? {
        val resId = (this.primary as TypedArray).getResourceId(index, 0)
        if (resId != 0) {
            // The TypedValue is created on first use and reused by later calls.
            if (this.secondary == null) {
                secondary = TypedValue()
            }
            val value = secondary as TypedValue
            val context =this.context as Context
            // A restricted context yields null, as does a missing resource id.
            if (!context.isRestricted) {
                val f = F.n_2.a(context,resId , value, fontFamilyId , resources,  true, false)
                return f
            }
        }
        return null
    }

    fun readZipEntries(rand: RandomAccessFile, charset: Ga.c_2?): ad.j_2 {
        val rawIO = primary as f_2
        // An empty file yields an empty model rather than an error. A file of 1 to 21 bytes cannot
        // hold the 22-byte end of central directory record.
        if (rand.length() == 0L) {
            return ad.j_2()
        } else if (rand.length() < 22L) {
            throw Wc.a_2("Zip file size less than minimum expected zip file size. Probably not a zip file or a corrupted zip file")
        }
        val zipModel = ad.j_2()
        // The model must be stored in context before findEndOfCentralDirectory runs, because that
        // method writes context.f.
        context = zipModel
        try {
            zipModel.c = this.findEndOfCentralDirectory(rand, rawIO, charset)
        } catch (e: Wc.a_2) {
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw Wc.a_2("Zip headers not found. Probably not a zip file or a corrupted zip file", e)
        }
        // A total entry count of 0 returns before any zip64 or central directory reading.
        if ((context as ad.j_2).c.f == 0) {
            return context as ad.j_2
        }
        val offsetRecStartPos = (context as ad.j_2).c.h
        val zip64EndCentralDirLocator = ad.g(2)
        // The zip64 locator is 20 bytes and sits directly before the end of central directory
        // record. Its offset is therefore the record's offset minus 20.
        val zip64LocatorOffset = offsetRecStartPos - 20L
        seekFile(rand,zip64LocatorOffset )
        val intBytes = rawIO.b as ByteArray
        rand.readFully(intBytes)
        val sig = f_2.e(0 , intBytes )
        val longBytes = rawIO.c as ByteArray
        // zip64 end of central directory locator signature
        if (sig == 117853008) {
            (context as ad.j_2).i = true
            zip64EndCentralDirLocator.b = 9
            rand.readFully(intBytes)
            zip64EndCentralDirLocator.c = f_2.e(0 , intBytes )
            rand.readFully(longBytes)
            zip64EndCentralDirLocator.d = rawIO.f(0 , longBytes )
            rand.readFully(intBytes)
            zip64EndCentralDirLocator.e = f_2.e(0 , intBytes )
            (context as ad.j_2).d = zip64EndCentralDirLocator
        } else {
            (context as ad.j_2).i = false
            (context as ad.j_2).d = null
        }
        val shortBytes = rawIO.a as ByteArray
        if ((context as ad.j_2).i) {
            val zip64EndCentralDir = (this.context as ad.j_2).d
            if (zip64EndCentralDir == null) {
                throw Wc.a_2("invalid zip64 end of central directory locator")
            }
            val offsetZip64EndCentralDirRec = zip64EndCentralDir.d
            if (offsetZip64EndCentralDirRec < 0L) {
                throw Wc.a_2("invalid offset for start of end of central directory record")
            }
            rand.seek(offsetZip64EndCentralDirRec)
            val update = ad.h()
            rand.readFully(intBytes)
            val sig2 = f_2.e(0 , intBytes )
            if (sig2 != 101075792) {
                throw Wc.a_2("invalid signature for zip64 end of central directory record")
            } else {
                update.b = 10
                rand.readFully(longBytes)
                update.c = rawIO.f(0 , longBytes )
                rand.readFully(shortBytes)
                update.d = f_2.h(0 , shortBytes )
                rand.readFully(shortBytes)
                update.e = f_2.h(0 , shortBytes )
                rand.readFully(intBytes)
                update.f = f_2.e( 0 ,intBytes )
                rand.readFully(intBytes)
                update.g = f_2.e( 0 ,intBytes)
                rand.readFully(longBytes)
                update.h = rawIO.f(0 , longBytes)
                rand.readFully(longBytes)
                update.i = rawIO.f(0 , longBytes)
                rand.readFully(longBytes)
                update.j = rawIO.f(0, longBytes )
                rand.readFully(longBytes)
                update.k = rawIO.f(0 ,longBytes)
                // 44 is the number of bytes read after the size field: 2+2+4+4+8+8+8+8. The size
                // field counts the bytes after itself, so any excess is extensible data that gets
                // skipped.
                val bytesRead = 44
                val skipBy = update.c - bytesRead

                if (skipBy > 0) {
                    // The skip is bounded by what is left in the file, so an oversized length
                    // fails instead of seeking past the end.
                    if (skipBy > rand.length() - rand.filePointer) {
                        throw Wc.a_2("invalid size for zip64 end of central directory record")
                    }
                    rand.seek(rand.filePointer + skipBy)
                }

                (context as ad.j_2).e = update
                val zip64Record = (this.context as ad.j_2).e
                // Overrides the flag set in findEndOfCentralDirectory with the zip64 record's own
                // f field.
                if (zip64Record != null && zip64Record.f > 0) {
                    (context as ad.j_2).f = true
                } else {
                    (context as ad.j_2).f = false
                }
            }
        }
        val centralDirectory = A8.a_2()
        val headers = ArrayList<ad.e_2>()
        val offExData: Long
        val lenOfExData: Long
        // With zip64, both the start offset and the entry count come from the zip64 record.
        // lenOfExData is an entry count, not a byte length.
        if ((context as ad.j_2).i) {
            offExData = (context as ad.j_2).e.k
            lenOfExData = (context as ad.j_2).e.i
        } else {
            offExData = (context as ad.j_2).c.g
            lenOfExData = (context as ad.j_2).c.f.toLong()
        }
        rand.seek(offExData)
        val eolByte = ByteArray(2)
        val intBuff = ByteArray(4)
        var centralDirEntriesSize = 0
        // Runs once per central directory entry. Each pass either adds a header or throws.
        entries@ while (centralDirEntriesSize < lenOfExData) {
            val ent = ad.e_2()
            rand.readFully(intBytes)
            val sig3 = f_2.e(0, intBytes)
            if (sig3 != 33639248) {
                throw Wc.a_2("Expected central directory entry not found (#" + (centralDirEntriesSize + 1) + ")")
            }
            ent.b = 3
            rand.readFully(shortBytes)
            var ver = f_2.h(0 , shortBytes)
            ent.t = ver
            rand.readFully(shortBytes)
            ver = f_2.h(0 , shortBytes )
            ent.c = ver
            val errBuff2 = ByteArray(2)
            rand.readFully(errBuff2)
            // Flag bits are kept decoded and also as a raw copy. ent.m decides the encryption
            // value set further down, and ent.r is passed when decoding the name and comment.
            ent.m = ed.b_2.g(errBuff2.get(0), 0)
            ent.o = ed.b_2.g(errBuff2.get(0), 3)
            ent.r = ed.b_2.g(errBuff2.get(1), 3)
            ent.d = (errBuff2.clone())
            rand.readFully(shortBytes)
            val compressionMethodCode = f_2.h(0 , shortBytes )
            // If no method matches the stored code, the loop falls through to the throw after it.
            for (method in intArrayOf(1, 2, 3)) {
                if ((when (method) { 1 -> 0; 2 -> 8; else -> 99 }) == compressionMethodCode) {
                    ent.e = method
                    rand.readFully(intBytes)
                    ent.f = f_2.e( 0, intBytes )
                    rand.readFully(intBuff)
                    ent.g = rawIO.f(0 , intBuff )
                    // The buffer is zeroed and only 4 bytes are read, so the 8-byte decoder yields
                    // the 32-bit field as an unsigned value. For example, bytes FF FF FF FF give
                    // 4294967295, not -1.
                    Arrays.fill(longBytes , 0.toByte())
                    rand.readFully(longBytes , 0, 4)
                    ent.h = rawIO.f(0 , longBytes )
                    Arrays.fill(longBytes, 0.toByte())
                    rand.readFully(longBytes, 0, 4)
                    ent.i = rawIO.f( 0, longBytes )
                    rand.readFully(shortBytes)
                    val fileNameLength = f_2.h(0 , shortBytes)
                    ent.j = fileNameLength
                    rand.readFully(shortBytes)
                    val extraFieldLength = f_2.h(0, shortBytes)
                    ent.k = extraFieldLength
                    rand.readFully(shortBytes)
                    val fileCommentLength = f_2.h( 0,shortBytes)
                    rand.readFully(shortBytes)
                    ent.u = (f_2.h(0, shortBytes) )
                    // These 2 bytes are read only to advance past them and are not kept.
                    rand.readFully(eolByte)
                    rand.readFully(intBuff)
                    ent.v = intBuff.clone()
                    rand.readFully(intBuff)
                    ent.w =rawIO.f( 0, intBuff)
                    // A zero-length name is rejected before anything is allocated for it.
                    if (fileNameLength <= 0) {
                        throw Wc.a_2("Invalid entry name in file header")
                    }
                    val errBuff = ByteArray(fileNameLength)
                    rand.readFully(errBuff)
                    val fileName = nd.d_2.g(errBuff, ent.r, charset)
                    ent.l = fileName
                    val versionMadeBy = ent.v
                    // An entry counts as a directory from attribute bits or from a name ending in
                    // either slash.
                    val isDirectory = (versionMadeBy[0] != 0.toByte() && ed.b_2.g(versionMadeBy[0],4) ) || (versionMadeBy[3] != 0.toByte() && ed.b_2.g(versionMadeBy[3],6) ) || fileName.endsWith("/") || fileName.endsWith("\\")
                    if (extraFieldLength > 0) {
                        var extraDataRecords: List<ad.d_2>? = null
                        // A field shorter than 4 bytes cannot hold one record header, so it is
                        // skipped and ent.s stays null.
                        if (extraFieldLength >= 4) {
                            val extraField =
                                ByteArray(extraFieldLength)
                            rand.read(extraField)
                            extraDataRecords = try {
                                val records = ArrayList<ad.d_2>()
                                var start = 0
                                // Each record is a 2-byte id, a 2-byte length, then the data. For
                                // example, a 12-byte field holding one record of length 8 steps
                                // start from 0 to 4 to 12, then stops.
                                while (start < extraFieldLength) {
                                    val data = ad.d_2(2)
                                    val headerId = f_2.h( start,extraField )
                                    data.c = headerId.toLong()
                                    val  chunkLength =f_2.h( start + 2,extraField )
                                    data.d = chunkLength
                                    start += 4
                                    if (chunkLength > 0) {
                                        val chunk = ByteArray(chunkLength )
                                        System.arraycopy(extraField, start, chunk, 0, chunkLength )
                                        data.e = chunk
                                    }
                                    start += chunkLength
                                    records.add(data)
                                }
                                // A field that parses to no records is stored as null rather than
                                // as an empty list.
                                if (records.size > 0) records else null
                            } catch (e: Exception) {
                                // malformed extra field data yields an empty record list
                                Collections.emptyList()
                            }
                        } else if (extraFieldLength > 0) {
                            rand.skipBytes(extraFieldLength)
                        }
                        ent.s = extraDataRecords
                    }

                    val zip64Records = ent.s
                    if (zip64Records != null && zip64Records.size > 0) {
                        val uncompressedSize =
                            ent.i
                        val compressedSize =
                            ent.h
                        val offset =
                            ent.w
                        val diskNumberStart =
                            ent.u
                        var zip64ExtendedInfo: ad.i_2? = null
                        // Only the first record with header id 1 is used. If its data length is 0,
                        // no info is built and the entry keeps its 32-bit values.
                        for (item in zip64Records) {
                            val extraDataRecord = item as ad.d_2?
                            if (extraDataRecord == null || 1L != extraDataRecord.c) {
                                continue
                            }
                            val info = ad.i_2(2)
                            info.c = -1L
                            info.d = -1L
                            info.e = -1L
                            info.f = -1
                            val zip64Data = extraDataRecord.e
                            if (extraDataRecord.d > 0) {
                                var counter: Int
                                // Zip64 values appear only for fields saturated to 4294967295 (or
                                // 65535 for the disk), in the fixed order uncompressed,
                                // compressed, offset, disk. The counter tracks how far into the
                                // record the next one sits. If only the offset is saturated, it is
                                // read at position 0.
                                if (extraDataRecord.d > 0 && uncompressedSize == 4294967295L) {
                                    info.d = rawIO.f( 0, zip64Data)
                                    counter = 8
                                } else {
                                    counter = 0
                                }
                                if (counter < extraDataRecord.d && compressedSize == 4294967295L) {
                                    info.c = rawIO.f( counter, zip64Data)
                                    counter += 8
                                }
                                if (counter < extraDataRecord.d && offset == 4294967295L) {
                                    info.e = rawIO.f( counter, zip64Data)
                                    counter += 8
                                }
                                if (counter < extraDataRecord.d && diskNumberStart == 65535) {
                                    info.f = f_2.e( counter, zip64Data)
                                }
                                zip64ExtendedInfo = info
                            }
                            break
                        }
                        if (zip64ExtendedInfo != null) {
                            ent.p = zip64ExtendedInfo
                            val z64e = zip64ExtendedInfo
                            // -1 means the zip64 record did not carry that field, so the 32-bit
                            // value read earlier stays in place.
                            if (z64e.d != -1L) {
                                ent.i = z64e.d
                            }
                            if (z64e.c != -1L) {
                                ent.h = z64e.c
                            }
                            if (z64e.e != -1L) {
                                ent.w = z64e.e
                            }
                            if (z64e.f != -1) {
                                ent.u = z64e.f
                            }
                        }
                    }

                    val aesCheckRecords = ent.s
                    if (aesCheckRecords != null && aesCheckRecords.size > 0) {
                        val aesRecords = ent.s
                        var aesExtraDataRecord: ad.a_2? = null
                        if (aesRecords != null) {
                            findAes@ for (item in aesRecords) {
                                val aesDataRecord = item as ad.d_2?
                                if (aesDataRecord == null || aesDataRecord.c != 39169L) {
                                    continue
                                }
                                val aesDataBytes = aesDataRecord.e
                                if (aesDataBytes == null || aesDataBytes.size != 7) {
                                    throw Wc.a_2("corrupt AES extra data records")
                                }
                                val aesRecord = ad.a_2(2)
                                // These defaults are overwritten below once the version matches.
                                aesRecord.b = 12
                                aesRecord.c = 7
                                aesRecord.d = 2
                                aesRecord.e = "AE"
                                aesRecord.f = 3
                                aesRecord.g = 2
                                aesRecord.b = 12
                                aesRecord.c = aesDataRecord.d
                                val vendorVersion = f_2.h(0, aesDataBytes)

                                // An unmatched vendor version throws. An unmatched strength leaves
                                // 0. An unmatched compression method throws.
                                for (ve in intArrayOf(1, 2)) {
                                    if (ve == vendorVersion) {
                                        aesRecord.d = ve
                                        val vendorId =
                                            ByteArray(2)
                                        System.arraycopy(aesDataBytes, 2, vendorId, 0, 2)
                                        aesRecord.e = String(vendorId )
                                        val aesStrengthInt =
                                            aesDataBytes[4].toInt() and 255

                                        var aesStrength = 0
                                        for (ents in intArrayOf(1, 2, 3)) {
                                            if (ents == aesStrengthInt) {
                                                aesStrength = ents
                                                break
                                            }
                                        }
                                        aesRecord.f = aesStrength

                                        val compression = f_2.h(5, aesDataBytes)
                                        for (c in intArrayOf(1, 2, 3)) {
                                            if ((when (c) { 1 -> 0; 2 -> 8; else -> 99 }) == compression) {
                                                aesRecord.g = c
                                                aesExtraDataRecord = aesRecord
                                                break@findAes
                                            }
                                        }

                                        throw Wc.a_2("Unknown compression method")
                                    }
                                }

                                throw Wc.a_2("Unsupported Aes version")
                            }
                        }
                        if (aesExtraDataRecord != null) {
                            ent.q = aesExtraDataRecord
                            // The value 4 marks an entry that carries an AES record.
                            ent.n = 4
                        }
                    }

                    // The comment is read after the name and the extra field, matching their order
                    // in the entry.
                    if (fileCommentLength > 0) {
                        val fileComment = ByteArray(fileCommentLength)
                        rand.readFully(fileComment)
                        ent.x = nd.d_2.g(fileComment, ent.r, charset)
                    }

                    // An encrypted entry gets 4 when an AES record was found, otherwise 2.
                    if (ent.m) {
                        if (ent.q != null) {
                            ent.n = 4
                        } else {
                            ent.n = 2
                        }
                    }

                    headers.add(ent)
                    centralDirEntriesSize++
                    continue@entries
                }
            }

            throw Wc.a_2("Unknown compression method")
        }

        centralDirectory.a = headers
        // The 4 bytes after the last entry are checked for a digital signature record, whose
        // content is read and discarded.
        rand.readFully(intBytes)
        val digSig = f_2.e(0, intBytes)
        // digital signature record
        if (digSig == 84233040) {
            rand.readFully(shortBytes)
            val len = f_2.h( 0,shortBytes)
            if (len > 0) {
                val buff = ByteArray(len)
                rand.readFully(buff)
                String(buff)
            }
        }

        (context as ad.j_2).b = centralDirectory
        return context as ad.j_2
    }

    @Throws(IOException::class)
    fun findEndOfCentralDirectory(rand: RandomAccessFile, rawIO: f_2, charset: Ga.c_2?): ad.c_2 {
        val totLength = rand.length()
        if (totLength < 22L) {
            throw Wc.a_2("Zip file size less than size of zip headers. Probably not a zip file.")
        }
        // With an empty comment, the 22-byte record ends the file, so that spot is checked first.
        var offset: Long = totLength - 22L
        seekFile(rand, offset)
        val signatureBytes = (this.primary as f_2).b as ByteArray
        rand.readFully(signatureBytes)
        val sig = f_2.e(0, signatureBytes)
        // end of central directory signature; otherwise scan backwards for it
        if (sig != 101010256) {
            offset = rand.length() - 22L
            // The backward scan covers at most 64 KiB, since the comment length is a 16-bit field.
            // Reaching offset 0 ends the scan with an error.
            var remaining = 65536L
            if (rand.length() < 65536L) {
                remaining = rand.length()
            }

            while (true) {
                if (remaining <= 0L || offset <= 0L) {
                    throw Wc.a_2("Zip headers not found. Probably not a zip file")
                }
                offset -= 1L
                seekFile(rand, offset)
                rand.readFully(signatureBytes)
                if (f_2.e(0 , signatureBytes ) == 101010256) {
                    break
                }
                remaining -= 1L
            }
        }
        // Skips the 4-byte signature.
        seekFile(rand, 4L + offset)
        val digitalSignature = ad.c_2()
        digitalSignature.b = 4
        val shortBytes = rawIO.a as ByteArray
        rand.readFully(shortBytes)
        digitalSignature.c = f_2.h( 0,shortBytes )
        rand.readFully(shortBytes)
        digitalSignature.d =  f_2.h(0 ,shortBytes )
        rand.readFully(shortBytes)
        digitalSignature.e = f_2.h(0,shortBytes )
        rand.readFully(shortBytes)
        digitalSignature.f = f_2.h(  0,shortBytes)
        val intBytes = rawIO.b as ByteArray
        rand.readFully(intBytes)
        // The central directory size is read only to advance and is not stored.
        f_2.e(0, intBytes)
        // h keeps this record's own offset, which readZipEntries uses to find the zip64 locator.
        digitalSignature.h = offset
        // The 4-byte buffer from the default constructor holds the central directory offset.
        val offsetBytes = this.secondary as ByteArray
        rand.readFully(offsetBytes)
        digitalSignature.g = rawIO.f( 0,offsetBytes )
        rand.readFully(shortBytes)
        val commentLength = f_2.h(0, shortBytes)
        var rawCommentStr: String? = null
        if (commentLength > 0) {
            try {
                val b2 = ByteArray(commentLength)
                rand.readFully(b2)
                rawCommentStr = nd.d_2.g(b2, false, ed.c_2.c)
            } catch (e: IOException) {
                // an unreadable comment is left unset
            }
        }

        if (rawCommentStr != null) {
            digitalSignature.i = rawCommentStr
        }

        // Requires context to already hold the zip model; readZipEntries sets it first.
        if (digitalSignature.c > 0) {
            (this.context as ad.j_2).f = true
        } else {
            (this.context as ad.j_2).f = false
        }
        return digitalSignature
    }

    /**
     * Synchronized so two callers cannot both pass the check at once. lastReport is not written in
     * this method.
     */
    @Synchronized
    fun reportUsage(
        statusCode: Int,
        latency: Int,
        startTime: Long,
        endTime: Long
    ) {
        val currenttime = SystemClock.elapsedRealtime()
        val lastReport = this.secondary as AtomicLong
        // report at most once every 30 minutes
        if (lastReport.get() == -1L || currenttime - lastReport.get() > 1800000L) {
            (this.primary as Y3.c_2).d(W3.p_2(0, Arrays.asList(W3.m_2(36301, statusCode, 0, startTime, endTime, null, null, 0, latency))))
                .c(D8.a_2(this, currenttime, 11))
        }
    }
}
