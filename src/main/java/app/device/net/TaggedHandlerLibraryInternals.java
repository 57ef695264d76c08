package app.device.net;

import pool.MediaIndexSnapshotStore;
import codec.CodecSink;
import remote.ServiceProxy;
import remote.CancelToken;
import app.callback3.ResultCallback;
import calls.CallHandle;
import calls.Completer;
import calls.CallResult;
import delegate.MenuPanel;
import delegate.MenuDelegate;
import menu.MenuCallback;
import menu.MenuModel;
import menu.MenuItemModel;
import menu.MenuDispatcher;
import menu.MenuEntry;
import hover.MenuHoverListener;
import control.Controllable;
import keytype.AeadKeyType;
import taskcallback.Source;
import taskcallback.CancelListener;
import taskcallback.SuccessListener;
import text.Strings;
import mediautil.BitReader;
import signature.ParamSpec;
import encoder.FileEncoder;
import encoder.Options;
import single.SingleCallback;
import construct.Instantiator;
import cues.CueTimeline;
import securestore.KeystoreSupport;
import securestore.EncryptedPrefs;
import securestore.PrefsEditor;
import crypto.aead.AeadConfigInit;
import crypto.aead.AeadKeyManager;
import crypto.KeyRegistry;
import crypto.DeterministicCipher;
import crypto.AuthenticatedCipher;
import crypto.TemplateLookup;
import com.google.crypto.tink.config.internal.TinkFipsUtil;
import keymanager.KeyTypeInfo;
import keymanager.KeyManagerSpec;
import keymanager.TinkBootstrap;
import app.session.CalroNexManager;
import keysetstore.KeysetStore;
import primitives.EditParams;
import app.firmware.ota.ImageFileChecker;
import matroska.MatroskaParser;
import matroska.TrackInfo;
import matroska.VintReader;
import parsing.ParseException;
import parsing.ColorCodes;
import extractor.DataSource;
import extractor.DurationSeekMap;
import extractor.EncryptionData;
import decoder.CryptoBuffer;
import reflection.ReflectionUtils;
import storage.StorageDirs;
import menurunnable.MenuRunnable;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import javax.crypto.KeyGenerator;

/**
 * Library code that R8 merged into {@link TaggedHandler}: Bouncy Castle's SPHINCS+ public-key check
 * (kind 28), play-services' cancellation-token listener and binder call (kind 27), androidx.security
 * MasterKeys' spec checks and EncryptedSharedPreferences' Tink keysets (which security-crypto serves),
 * media3's synchronous MediaCodec enqueuer, Matroska block and element processor and single-cue
 * subtitle, Gson's no-args constructor, Glide's StreamEncoder, appcompat's cascading-menu hover and
 * close callbacks, and Retrofit's completing callback (kind 17). Those libraries serve them; nothing in
 * the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public final class TaggedHandlerLibraryInternals implements CodecSink, FileEncoder, SingleCallback, Instantiator, ResultCallback, MenuCallback, CancelListener, MenuHoverListener, CueTimeline, Controllable, SuccessListener {
    public final int kind;
    public Object target;

    public TaggedHandlerLibraryInternals(ParamSpec params, byte[][] publicKeys) {
        this.kind = 28;
        if (params == null) {
            throw new NullPointerException("params == null");
        }
        // Null entries are checked before the count and the lengths, so a null entry throws
        // NullPointerException even when the count is also wrong. A null array throws on .length.
        for (int i = 0; i < publicKeys.length; i++) {
            if (publicKeys[i] == null) {
                throw new NullPointerException("publicKey byte array == null");
            }
        }
        // Every key must have params.keyLength bytes, and there must be exactly params.keyCount
        // keys.
        if (publicKeys.length != params.keyCount) {
            throw new IllegalArgumentException("wrong publicKey size");
        }
        for (byte[] bArr : publicKeys) {
            if (bArr.length != params.keyLength) {
                throw new IllegalArgumentException("wrong publicKey format");
            }
        }
        this.target = com.bumptech.glide.e_2.l(publicKeys);
    }

    public TaggedHandlerLibraryInternals(Source source, CancelListener listener) {
        this.kind = 27;
        this.target = listener;
        Objects.requireNonNull(source);
    }

    public TaggedHandlerLibraryInternals(Context context, KeyGenParameterSpec build) throws IOException, GeneralSecurityException {
        this.kind = 14;
        Object keyLock = KeystoreSupport.LOCK;
        if (build.getKeySize() != 256) {
            throw new IllegalArgumentException("invalid key size, want 256 bits got " + build.getKeySize() + " bits");
        }
        if (!Arrays.equals(build.getBlockModes(), new String[]{"GCM"})) {
            throw new IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(build.getBlockModes()));
        }
        if (build.getPurposes() != 3) {
            throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + build.getPurposes());
        }
        if (!Arrays.equals(build.getEncryptionPaddings(), new String[]{"NoPadding"})) {
            throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(build.getEncryptionPaddings()));
        }
        if (build.isUserAuthenticationRequired() && build.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
        }
        // Create the master key in the Android keystore if it does not exist yet
        synchronized (KeystoreSupport.LOCK) {
            String alias = build.getKeystoreAlias();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    keyGenerator.init(build);
                    keyGenerator.generateKey();
                } catch (ProviderException e) {
                    // ProviderException is unchecked, so it is rewrapped to reach callers through
                    // the declared GeneralSecurityException.
                    throw new GeneralSecurityException(e.getMessage(), e);
                }
            }
        }
        String keystoreAlias = build.getKeystoreAlias();
        int aeadConfigVariant = AeadConfigInit.DEFAULT_VARIANT;
        KeyRegistry.register(AeadKeyManager.INSTANCE);
        if (!TinkFipsUtil.useOnlyFips()) {
            KeyTypeInfo[] keyTypeInfos = {new KeyTypeInfo(DeterministicCipher.class, 9)};
            KeyRegistry.registerWithFlag(new KeyManagerSpec(AeadKeyType.class, keyTypeInfos, 8), true);
        }
        TinkBootstrap.initialize();
        Context applicationContext = context.getApplicationContext();
        CalroNexManager calroNexManager = new CalroNexManager(8);
        // Preference names are encrypted with the deterministic AES256_SIV keyset, so the same
        // name always maps to the same stored key and lookups work. Values use AES256_GCM instead.
        calroNexManager.senary = TemplateLookup.get("AES256_SIV");
        if (applicationContext == null) {
            throw new IllegalArgumentException("need an Android context");
        }
        calroNexManager.secondary = applicationContext;
        calroNexManager.primary = "__androidx_security_crypto_encrypted_prefs_key_keyset__";
        calroNexManager.tertiary = "glass_shared_prefs";
        String concat = Strings.concat("android-keystore://", keystoreAlias);
        if (!concat.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        calroNexManager.quaternary = concat;
        KeysetStore keysetHandle = calroNexManager.getKeysetHandle();
        EditParams primitiveSet;
        synchronized (keysetHandle) {
            primitiveSet = keysetHandle.keyset.getPrimitiveSet();
        }
        CalroNexManager calroNexManager2 = new CalroNexManager(8);
        calroNexManager2.senary = TemplateLookup.get("AES256_GCM");
        calroNexManager2.secondary = applicationContext;
        calroNexManager2.primary = "__androidx_security_crypto_encrypted_prefs_value_keyset__";
        calroNexManager2.tertiary = "glass_shared_prefs";
        String concat2 = Strings.concat("android-keystore://", keystoreAlias);
        if (!concat2.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        calroNexManager2.quaternary = concat2;
        KeysetStore keysetHandle2 = calroNexManager2.getKeysetHandle();
        EditParams primitiveSet2;
        synchronized (keysetHandle2) {
            primitiveSet2 = keysetHandle2.keyset.getPrimitiveSet();
        }
        DeterministicCipher keyCipher = (DeterministicCipher) primitiveSet.getPrimitive(DeterministicCipher.class);
        AuthenticatedCipher valueCipher = (AuthenticatedCipher) primitiveSet2.getPrimitive(AuthenticatedCipher.class);
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one the keysets were stored
        // in, or the keysets and the data end up in different files.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("glass_shared_prefs", 0);
        this.target = new EncryptedPrefs(sharedPreferences, valueCipher, keyCipher);
    }

    @Override
    public void applyParameters(Bundle bundle) {
        ((MediaCodec) this.target).setParameters(bundle);
    }

    @Override
    public void cancelPending(MenuModel menuBuilder, MenuItemModel menuItem) {
        ((MenuDispatcher) this.target).handler.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public Object construct() {
        Constructor constructor = (Constructor) this.target;
        try {
            return constructor.newInstance((Object[]) null);
        } catch (InstantiationException e2) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e2);
        } catch (InvocationTargetException e3) {
            // The constructor's own exception is passed on as the cause, rather than the
            // reflective wrapper.
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e3.getCause());
        } catch (IllegalAccessException e6) {
            StorageDirs storageDirs = ReflectionUtils.LOG;
            throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e6);
        }
    }

    @Override
    public boolean encode(Object obj, File file, Options options) {
        InputStream inputStream = (InputStream) obj;
        MediaIndexSnapshotStore mediaIndexSnapshotStore = (MediaIndexSnapshotStore) this.target;
        // A 64 KiB buffer is borrowed from the pool and always returned in finally. It must not be
        // used after release.
        byte[] bArr = (byte[]) mediaIndexSnapshotStore.acquire(byte[].class, 65536);
        boolean z = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                outputStream.write(bArr, 0, read);
            }
            // The explicit close lets write errors that surface on close mark the copy as failed.
            // The second close in finally is then a no-op.
            outputStream.close();
            z = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException unused) {
                }
            }
            mediaIndexSnapshotStore.release(bArr);
        }
        return z;
    }

    @Override
    public void flush() {
    }

    @Override
    public List getSamples(long j) {
        // A negative time gets an empty list. Any other time gets the whole stored list.
        return j >= 0 ? (List) this.target : Collections.EMPTY_LIST;
    }

    @Override
    public long getTimestamp(int i) {
        // Only index 0 is allowed, and it always maps to time 0.
        ImageFileChecker.checkArgument(i == 0);
        return 0L;
    }

    public void onBlockElement(int i, int size, DataSource dataSource) throws ParseException {
        MatroskaParser matroskaParser = (MatroskaParser) this.target;
        SparseArray tracks = matroskaParser.tracks;
        int bitIndex = 0;
        if (i == 161 || i == 163) {
            int blockState = matroskaParser.blockState;
            BitReader scratch = matroskaParser.scratch;
            // The block is read as a resumable state machine. State 0 reads the track number,
            // state 1 reads the header and the sample sizes, and state 2 writes the samples. A
            // later call continues from the stored blockState instead of re-reading bytes it has
            // already consumed.
            if (blockState == 0) {
                VintReader vintReader = matroskaParser.vintReader;
                // The track number is a varint of at most 8 bytes. Its length is kept because
                // every later size sum subtracts it from the element size.
                matroskaParser.blockTrackNumber = (int) vintReader.readUnsignedVarint(dataSource, false, true, 8);
                matroskaParser.blockTrackNumberLength = vintReader.lastLength;
                matroskaParser.blockDurationUs = -9223372036854775807L;
                matroskaParser.blockState = 1;
                scratch.reset(0);
            }
            TrackInfo trackInfo = (TrackInfo) tracks.get(matroskaParser.blockTrackNumber);
            if (trackInfo == null) {
                // Blocks for unknown track numbers are skipped whole. The track-number bytes are
                // already consumed, so only the rest of the element is skipped, and the state
                // returns to 0 for the next block.
                dataSource.skipFully(size - matroskaParser.blockTrackNumberLength, false);
                matroskaParser.blockState = 0;
                return;
            }
            trackInfo.output.getClass();
            if (matroskaParser.blockState == 1) {
                matroskaParser.readScratch(dataSource, 3);
                // Bits 1 and 2 of the flags byte give the lacing mode: 0 means one sample, 1 is
                // Xiph, 2 is fixed-size and 3 is EBML. Any other value is rejected further down,
                // which the two-bit mask already rules out.
                int lacing = (scratch.data[2] & 6) >> 1;
                if (lacing == 0) {
                    // No lacing: a single sample fills the block
                    matroskaParser.blockSampleCount = 1;
                    int[] sizes = matroskaParser.blockSampleSizes;
                    if (sizes == null) {
                        sizes = new int[1];
                    } else if (sizes.length < 1) {
                        // The sizes array is reused across blocks and only grows, to the larger of
                        // double its length and the needed count. A shorter block leaves stale
                        // entries past blockSampleCount, and only the first blockSampleCount
                        // entries are ever read.
                        sizes = new int[Math.max(sizes.length * 2, 1)];
                    }
                    matroskaParser.blockSampleSizes = sizes;
                    // The 3 bytes subtracted are the 2-byte relative timecode and the flags byte.
                    // Example: a 1000-byte element with a 1-byte track number gives a 996-byte
                    // sample.
                    sizes[0] = size - matroskaParser.blockTrackNumberLength - 3;
                } else {
                    matroskaParser.readScratch(dataSource, 4);
                    // The fourth header byte stores the number of samples minus one, so a value of
                    // 0 still means one sample and 255 means 256 samples.
                    int sampleCount = (scratch.data[3] & 0xff) + 1;
                    matroskaParser.blockSampleCount = sampleCount;
                    int[] sizes = matroskaParser.blockSampleSizes;
                    if (sizes == null) {
                        sizes = new int[sampleCount];
                    } else if (sizes.length < sampleCount) {
                        sizes = new int[Math.max(sizes.length * 2, sampleCount)];
                    }
                    matroskaParser.blockSampleSizes = sizes;
                    if (lacing != 2) {
                        if (lacing == 1) {
                            // Xiph lacing: sizes are sums of bytes, ending at the first byte below 255
                            int sampleIndex = 0;
                            int totalSize = 0;
                            int headerSize = 4;
                            int lastIndex;
                            while (true) {
                                lastIndex = matroskaParser.blockSampleCount - 1;
                                if (sampleIndex >= lastIndex) {
                                    break;
                                }
                                // Each Xiph size is a run of bytes added together until a byte
                                // below 255 ends the run. Example: bytes 255, 255, 10 give 520.
                                // Only the first count-1 sizes are stored this way.
                                matroskaParser.blockSampleSizes[sampleIndex] = 0;
                                while (true) {
                                    int next = headerSize + 1;
                                    matroskaParser.readScratch(dataSource, next);
                                    int value = scratch.data[headerSize] & 0xff;
                                    int sampleSize = matroskaParser.blockSampleSizes[sampleIndex] += value;
                                    if (value != 255) {
                                        totalSize += sampleSize;
                                        sampleIndex++;
                                        headerSize = next;
                                        break;
                                    }
                                    headerSize = next;
                                }
                            }
                            // The last sample gets whatever is left after the track number, the
                            // header bytes read so far and the earlier samples. If the header
                            // sizes are larger than the element, this becomes negative.
                            matroskaParser.blockSampleSizes[lastIndex] = size - matroskaParser.blockTrackNumberLength - headerSize - totalSize;
                        } else {
                            if (lacing != 3) {
                                throw ParseException.create(null, "Unexpected lacing value: " + lacing);
                            }
                            // EBML lacing: first size is a varint, the others are signed differences
                            int sampleIndex = 0;
                            int totalSize = 0;
                            int headerSize = 4;
                            int lastIndex;
                            while (true) {
                                lastIndex = matroskaParser.blockSampleCount - 1;
                                if (sampleIndex >= lastIndex) {
                                    break;
                                }
                                matroskaParser.blockSampleSizes[sampleIndex] = 0;
                                int next = headerSize + 1;
                                matroskaParser.readScratch(dataSource, next);
                                // A zero first byte has no length-marker bit, so no varint length
                                // can be found.
                                if (scratch.data[headerSize] == 0) {
                                    throw ParseException.create(null, "No valid varint length mask found");
                                }
                                long value;
                                while (true) {
                                    if (bitIndex >= 8) {
                                        value = 0L;
                                        headerSize = next;
                                        break;
                                    }
                                    // bitIndex counts the leading zero bits before the marker bit.
                                    // The varint is bitIndex + 1 bytes long, and the marker bit is
                                    // masked out of the first byte.
                                    int mask = 1 << 7 - bitIndex;
                                    if ((scratch.data[headerSize] & mask) == 0) {
                                        bitIndex++;
                                        continue;
                                    }
                                    int end = next + bitIndex;
                                    matroskaParser.readScratch(dataSource, end);
                                    value = scratch.data[headerSize] & 0xff & ~mask;
                                    for (; next < end; next++) {
                                        value = value << 8 | scratch.data[next] & 0xff;
                                    }
                                    if (sampleIndex > 0) {
                                        // Every size after the first is stored as a signed
                                        // difference with a bias of 2^(7·len − 1) − 1. For a
                                        // 1-byte varint the bias is 63, so a stored 60 means −3.
                                        // For a 2-byte varint the bias is 8191.
                                        value -= (1L << bitIndex * 7 + 6) - 1L;
                                    }
                                    headerSize = end;
                                    break;
                                }
                                if (value < -2147483648L || value > 2147483647L) {
                                    throw ParseException.create(null, "EBML lacing sample size out of range.");
                                }
                                int sampleSize = (int) value;
                                int[] blockSampleSizes = matroskaParser.blockSampleSizes;
                                if (sampleIndex != 0) {
                                    // The difference is added to the previous sample's size.
                                    // Example: sizes 500 then −3 give a second sample of 497
                                    // bytes.
                                    sampleSize += blockSampleSizes[sampleIndex - 1];
                                }
                                blockSampleSizes[sampleIndex] = sampleSize;
                                totalSize += sampleSize;
                                sampleIndex++;
                                // bitIndex is declared outside the per-sample loop and must be
                                // reset here, or the next varint scan would start part-way through
                                // the bits.
                                bitIndex = 0;
                            }
                            matroskaParser.blockSampleSizes[lastIndex] = size - matroskaParser.blockTrackNumberLength - headerSize - totalSize;
                        }
                    } else {
                        // Fixed-size lacing: all samples share the remaining bytes equally
                        int remaining = size - matroskaParser.blockTrackNumberLength - 4;
                        int count = matroskaParser.blockSampleCount;
                        // Integer division drops any remainder. Example: 100 remaining bytes over
                        // 4 samples gives 25 each, and 102 bytes would also give 25 each, leaving
                        // 2 bytes unassigned.
                        Arrays.fill(sizes, 0, count, remaining / count);
                    }
                }
                byte[] data = scratch.data;
                // data[0] is a signed byte, so the relative timecode is a signed 16-bit value.
                // Example: bytes 0xFF 0xFE give −2, which places the block before the cluster
                // timecode.
                int high = data[0] << 8;
                int relativeTimecode = data[1] & 0xff | high;
                long clusterTimecodeUs = matroskaParser.clusterTimecodeUs;
                matroskaParser.blockTimeUs = matroskaParser.scaleTimecodeToUs(relativeTimecode) + clusterTimecodeUs;
                // The flag is 1 for every sample when the track type is 1 (mapped from stored type
                // 2 in onIntegerElement). Otherwise it is 1 only for element 163 when the top bit
                // of the flags byte is set.
                matroskaParser.blockFlags = trackInfo.type != 1 && (i != 163 || (scratch.data[2] & 0x80) != 128) ? 0 : 1;
                matroskaParser.blockState = 2;
                matroskaParser.blockSampleIndex = 0;
            }
            if (i == 163) {
                while (true) {
                    int index = matroskaParser.blockSampleIndex;
                    if (index >= matroskaParser.blockSampleCount) {
                        break;
                    }
                    int written = matroskaParser.writeSampleData(dataSource, trackInfo, matroskaParser.blockSampleSizes[index], false);
                    // Laced samples after the first are spaced by the track's default duration,
                    // converted from nanoseconds. Example: sample index 2 at 20,000,000 ns adds
                    // 40,000 µs.
                    matroskaParser.commitSample(trackInfo, matroskaParser.blockTimeUs + matroskaParser.blockSampleIndex * trackInfo.defaultSampleDurationNs / 1000, matroskaParser.blockFlags, written, 0);
                    matroskaParser.blockSampleIndex++;
                }
                // Only element 163 resets the state to 0 here. For 161 the state stays at 2, which
                // is what lets the 165 branch below accept additional data for the same block.
                matroskaParser.blockState = 0;
                return;
            }
            while (true) {
                int index = matroskaParser.blockSampleIndex;
                if (index >= matroskaParser.blockSampleCount) {
                    return;
                }
                int[] sizes = matroskaParser.blockSampleSizes;
                // Here the stored sizes are overwritten with the byte counts actually written. The
                // samples are not committed on this path.
                sizes[index] = matroskaParser.writeSampleData(dataSource, trackInfo, sizes[index], true);
                matroskaParser.blockSampleIndex++;
            }
        }
        if (i != 165) {
            if (i != 16877) {
                if (i != 16981) {
                    if (i != 18402) {
                        if (i != 21419) {
                            if (i != 25506) {
                                if (i != 30322) {
                                    throw ParseException.create(null, "Unexpected id: " + i);
                                }
                                matroskaParser.ensureTrack(i);
                                dataSource.readFully(0, size, matroskaParser.currentTrack.projectionData = new byte[size], false);
                                return;
                            }
                            matroskaParser.ensureTrack(i);
                            dataSource.readFully(0, size, matroskaParser.currentTrack.codecPrivate = new byte[size], false);
                            return;
                        }
                        BitReader seekIdBytes = matroskaParser.seekIdBytes;
                        // The id bytes are right-aligned in a 4-byte buffer and read as a
                        // big-endian uint32. The buffer is zeroed first so bytes from a longer
                        // earlier id do not remain. Example: a 2-byte id 0x12 0x34 reads as
                        // 0x1234.
                        Arrays.fill(seekIdBytes.data, (byte) 0);
                        dataSource.readFully(4 - size, size, seekIdBytes.data, false);
                        seekIdBytes.setPosition(0);
                        matroskaParser.seekEntryId = (int) seekIdBytes.readUnsignedInt();
                        return;
                    }
                    byte[] bs = new byte[size];
                    dataSource.readFully(0, size, bs, false);
                    matroskaParser.ensureTrack(i);
                    matroskaParser.currentTrack.cryptoData = new EncryptionData(1, 0, 0, bs);
                    return;
                }
                matroskaParser.ensureTrack(i);
                dataSource.readFully(0, size, matroskaParser.currentTrack.sampleStrippedBytes = new byte[size], false);
                return;
            }
            matroskaParser.ensureTrack(i);
            TrackInfo track = matroskaParser.currentTrack;
            int blockAddIdType = track.blockAddIdType;
            // Any other blockAddIdType skips the payload, leaving dolbyVisionConfigBytes unset.
            if (blockAddIdType != 1685485123 && blockAddIdType != 1685480259) {
                dataSource.skipFully(size, false);
                return;
            }
            dataSource.readFully(0, size, track.dolbyVisionConfigBytes = new byte[size], false);
            return;
        }
        // Additional data is only taken while a block is in state 2, which happens after a 161
        // block has been read. Outside that state the element is neither read nor skipped here.
        if (matroskaParser.blockState == 2) {
            TrackInfo trackInfo = (TrackInfo) tracks.get(matroskaParser.blockTrackNumber);
            // Only additional id 4 on a "V_VP9" track is kept. All other additional data is
            // skipped.
            if (matroskaParser.blockAdditionalId == 4 && "V_VP9".equals(trackInfo.codecId)) {
                BitReader blockAdditionalData = matroskaParser.blockAdditionalData;
                blockAdditionalData.reset(size);
                dataSource.readFully(0, size, blockAdditionalData.data, false);
                return;
            }
            dataSource.skipFully(size, false);
            return;
        }
    }

    public void onFloatElement(int i, double d) throws ParseException {
        MatroskaParser matroskaParser = (MatroskaParser) this.target;
        if (i != 181) {
            if (i != 17545) {
                switch (i) {
                    case 21969:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryRChromaticityX = (float) d;
                        return;
                    case 21970:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryRChromaticityY = (float) d;
                        return;
                    case 21971:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryGChromaticityX = (float) d;
                        return;
                    case 21972:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryGChromaticityY = (float) d;
                        return;
                    case 21973:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryBChromaticityX = (float) d;
                        return;
                    case 21974:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.primaryBChromaticityY = (float) d;
                        return;
                    case 21975:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.whitePointChromaticityX = (float) d;
                        return;
                    case 21976:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.whitePointChromaticityY = (float) d;
                        return;
                    case 21977:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.maxMasteringLuminance = (float) d;
                        return;
                    case 21978:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.minMasteringLuminance = (float) d;
                        return;
                    case 30323:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.projectionPoseYaw = (float) d;
                        return;
                    case 30324:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.projectionPosePitch = (float) d;
                        return;
                    case 30325:
                        matroskaParser.ensureTrack(i);
                        matroskaParser.currentTrack.projectionPoseRoll = (float) d;
                        return;
                    default:
                        return;
                }
            }
            // This is the raw duration in timecode units, truncated to a whole number. It is not
            // yet scaled to microseconds.
            matroskaParser.durationTimecode = (long) d;
            return;
        }
        matroskaParser.ensureTrack(i);
        // The sample rate is truncated to an int, so 44100.0 becomes 44100 and any fractional part
        // is dropped.
        matroskaParser.currentTrack.sampleRate = (int) d;
    }

    public void onIntegerElement(int i, long j) throws ParseException {
        MatroskaParser matroskaParser = (MatroskaParser) this.target;
        if (i != 240) {
            if (i != 241) {
                if (i != 20529) {
                    if (i != 20530) {
                        switch (i) {
                            case 131: {
                                matroskaParser.ensureTrack(i);
                                int trackType = (int) j;
                                // The stored track type is remapped: 1→2, 2→1, 17→3, 33→5, and
                                // anything else becomes −1. Code that reads type, such as the
                                // keyframe rule in onBlockElement, uses the mapped values.
                                if (trackType == 1) {
                                    matroskaParser.currentTrack.type = 2;
                                } else if (trackType == 2) {
                                    matroskaParser.currentTrack.type = 1;
                                } else if (trackType == 17) {
                                    matroskaParser.currentTrack.type = 3;
                                } else if (trackType == 33) {
                                    matroskaParser.currentTrack.type = 5;
                                } else {
                                    matroskaParser.currentTrack.type = -1;
                                }
                                return;
                            }
                            case 136:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.flagDefault = j == 1L;
                                return;
                            case 155:
                                matroskaParser.blockDurationUs = matroskaParser.scaleTimecodeToUs(j);
                                return;
                            case 159:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.channelCount = (int) j;
                                return;
                            case 176:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.pixelWidth = (int) j;
                                return;
                            case 179:
                                // Cue elements only count before the first cluster has started.
                                // Afterwards these cases break out of the switch and the value is
                                // ignored.
                                if (!matroskaParser.clusterStarted) {
                                    matroskaParser.ensureInCues(i);
                                    matroskaParser.cuePointTime = matroskaParser.scaleTimecodeToUs(j);
                                    return;
                                }
                                break;
                            case 186:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.pixelHeight = (int) j;
                                return;
                            case 215:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.number = (int) j;
                                return;
                            case 231:
                                matroskaParser.clusterTimecodeUs = matroskaParser.scaleTimecodeToUs(j);
                                return;
                            case 238:
                                matroskaParser.blockAdditionalId = (int) j;
                                return;
                            case 247:
                                if (!matroskaParser.clusterStarted) {
                                    matroskaParser.ensureInCues(i);
                                    matroskaParser.cueTrack = (int) j;
                                    return;
                                }
                                break;
                            case 251:
                                matroskaParser.blockGroupOpen = true;
                                return;
                            case 16871:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.blockAddIdType = (int) j;
                                return;
                            case 16980:
                                // These version and algorithm elements accept exactly the listed
                                // values. Any other value throws, which stops parsing of the file.
                                if (j != 3L) {
                                    throw ParseException.create(null, "ContentCompAlgo " + j + " not supported");
                                }
                                break;
                            case 17029:
                                if (j < 1L || j > 2L) {
                                    throw ParseException.create(null, "DocTypeReadVersion " + j + " not supported");
                                }
                                break;
                            case 17143:
                                if (j != 1L) {
                                    throw ParseException.create(null, "EBMLReadVersion " + j + " not supported");
                                }
                                break;
                            case 18401:
                                if (j != 5L) {
                                    throw ParseException.create(null, "ContentEncAlgo " + j + " not supported");
                                }
                                break;
                            case 18408:
                                if (j != 1L) {
                                    throw ParseException.create(null, "AESSettingsCipherMode " + j + " not supported");
                                }
                                break;
                            case 21420:
                                // The stored offset is relative to the segment start, so it is
                                // made absolute. Example: 4096 in a segment starting at 59 gives
                                // 4155.
                                matroskaParser.seekEntryPosition = j + matroskaParser.segmentStart;
                                return;
                            case 21432: {
                                int stereoMode = (int) j;
                                matroskaParser.ensureTrack(i);
                                // Stereo and colour-range codes are remapped to different internal
                                // numbers. Unlisted codes leave the existing field unchanged
                                // rather than resetting it.
                                if (stereoMode == 0) {
                                    matroskaParser.currentTrack.stereoMode = 0;
                                    return;
                                }
                                if (stereoMode == 1) {
                                    matroskaParser.currentTrack.stereoMode = 2;
                                    return;
                                }
                                if (stereoMode == 3) {
                                    matroskaParser.currentTrack.stereoMode = 1;
                                    return;
                                }
                                if (stereoMode == 15) {
                                    matroskaParser.currentTrack.stereoMode = 3;
                                    return;
                                }
                                break;
                            }
                            case 21680:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.displayWidth = (int) j;
                                return;
                            case 21682:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.displayUnit = (int) j;
                                return;
                            case 21690:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.displayHeight = (int) j;
                                return;
                            case 21930:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.flagForced = j == 1L;
                                return;
                            case 21938: {
                                matroskaParser.ensureTrack(i);
                                TrackInfo track = matroskaParser.currentTrack;
                                track.hasColorInfo = true;
                                track.bitsPerChannel = (int) j;
                                return;
                            }
                            case 21945: {
                                matroskaParser.ensureTrack(i);
                                int colorRange = (int) j;
                                if (colorRange == 1) {
                                    matroskaParser.currentTrack.colorRange = 2;
                                    return;
                                }
                                if (colorRange == 2) {
                                    matroskaParser.currentTrack.colorRange = 1;
                                    return;
                                }
                                break;
                            }
                            case 21946: {
                                matroskaParser.ensureTrack(i);
                                int colorTransfer = ColorCodes.transferFor((int) j);
                                if (colorTransfer != -1) {
                                    matroskaParser.currentTrack.colorTransfer = colorTransfer;
                                    return;
                                }
                                break;
                            }
                            case 21947: {
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.hasColorInfo = true;
                                int colorSpace = ColorCodes.colorSpaceFor((int) j);
                                if (colorSpace != -1) {
                                    matroskaParser.currentTrack.colorSpace = colorSpace;
                                    return;
                                }
                                break;
                            }
                            case 21948:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.maxContentLuminance = (int) j;
                                return;
                            case 21949:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.maxFrameAverageLuminance = (int) j;
                                return;
                            case 21998:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.maxBlockAdditionId = (int) j;
                                return;
                            case 22186:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.codecDelayNs = j;
                                return;
                            case 22203:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.seekPreRollNs = j;
                                return;
                            case 25188:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.audioBitDepth = (int) j;
                                return;
                            case 30114:
                                matroskaParser.clusterTimecode = j;
                                return;
                            case 30321: {
                                matroskaParser.ensureTrack(i);
                                int projectionType = (int) j;
                                if (projectionType == 0) {
                                    matroskaParser.currentTrack.projectionType = 0;
                                    return;
                                }
                                if (projectionType == 1) {
                                    matroskaParser.currentTrack.projectionType = 1;
                                    return;
                                }
                                if (projectionType == 2) {
                                    matroskaParser.currentTrack.projectionType = 2;
                                    return;
                                }
                                if (projectionType == 3) {
                                    matroskaParser.currentTrack.projectionType = 3;
                                    return;
                                }
                                break;
                            }
                            case 2352003:
                                matroskaParser.ensureTrack(i);
                                matroskaParser.currentTrack.defaultSampleDurationNs = (int) j;
                                return;
                            case 2807729:
                                matroskaParser.timecodeScale = j;
                                return;
                            default:
                                break;
                        }
                    } else if (j != 1L) {
                        throw ParseException.create(null, "ContentEncodingScope " + j + " not supported");
                    }
                } else if (j != 0L) {
                    throw ParseException.create(null, "ContentEncodingOrder " + j + " not supported");
                }
            } else if (!matroskaParser.clusterStarted) {
                matroskaParser.ensureInCues(i);
                // Only the first position inside a cue point is kept. Element 183 in
                // onSegmentElement resets these to −1 for each new cue point.
                if (matroskaParser.cueClusterPosition == -1L) {
                    matroskaParser.cueClusterPosition = j;
                    return;
                }
            }
        } else if (!matroskaParser.clusterStarted) {
            matroskaParser.ensureInCues(i);
            if (matroskaParser.cueRelativePosition == -1L) {
                matroskaParser.cueRelativePosition = j;
            }
        }
    }

    @Override
    public void onMenuChanged(MenuModel menuBuilder, boolean z) {
        MenuModel rootMenu = menuBuilder.getRootMenu();
        boolean z2 = rootMenu != menuBuilder;
        if (z2) {
            menuBuilder = rootMenu;
        }
        MenuDelegate menuDelegate = (MenuDelegate) this.target;
        MenuPanel[] menuPanelArr = menuDelegate.panels;
        int length = menuPanelArr != null ? menuPanelArr.length : 0;
        MenuPanel menuPanel = null;
        int i = 0;
        while (true) {
            if (i < length) {
                MenuPanel menuPanel2 = menuPanelArr[i];
                // Panels are matched by reference to the root menu, not by equality.
                if (menuPanel2 != null && menuPanel2.menu == menuBuilder) {
                    menuPanel = menuPanel2;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (menuPanel != null) {
            // For a submenu change, the root menu's panel is swapped in and closed with true,
            // whatever z was.
            if (z2) {
                menuDelegate.replacePanel(menuPanel.featureId, menuPanel, rootMenu);
                menuDelegate.closePanel(menuPanel, true);
            } else {
                menuDelegate.closePanel(menuPanel, z);
            }
        }
    }

    @Override
    public boolean onSubMenuOpened(MenuModel menuBuilder) {
        // Only the root menu triggers the window callback. The method returns true in every case.
        if (menuBuilder == menuBuilder.getRootMenu()) {
            MenuDelegate menuDelegate = (MenuDelegate) this.target;
            if (menuDelegate.menuVisible) {
                Window.Callback callback = menuDelegate.window.getCallback();
                if (callback != null && !menuDelegate.suppressMenuCallback) {
                    callback.onMenuOpened(108, menuBuilder);
                }
            }
        }
        return true;
    }

    public void onSegmentElement(int i, long j, long j9) throws ParseException {
        MatroskaParser matroskaParser = (MatroskaParser) this.target;
        matroskaParser.output.getClass();
        if (i != 160) {
            if (i != 174) {
                if (i != 183) {
                    if (i != 187) {
                        if (i == 19899) {
                            matroskaParser.seekEntryId = -1;
                            matroskaParser.seekEntryPosition = -1L;
                            return;
                        }
                        if (i == 20533) {
                            matroskaParser.ensureTrack(i);
                            matroskaParser.currentTrack.hasContentEncryption = true;
                            return;
                        }
                        if (i == 21968) {
                            matroskaParser.ensureTrack(i);
                            matroskaParser.currentTrack.hasColorInfo = true;
                            return;
                        }
                        if (i == 408125543) {
                            long j10 = matroskaParser.segmentStart;
                            // Seeing the same start offset again is allowed, for example when the
                            // same Segment header is read a second time. A different offset
                            // throws.
                            if (j10 != -1 && j10 != j) {
                                throw ParseException.create(null, "Multiple Segment elements not supported");
                            }
                            matroskaParser.segmentStart = j;
                            matroskaParser.segmentLength = j9;
                            return;
                        }
                        if (i != 475249515) {
                            if (i == 524531317 && !matroskaParser.clusterStarted) {
                                // When cues were announced at a known position, emitting the seek
                                // map is deferred and clusterStarted stays false, so cue elements
                                // can still be read. Otherwise a duration-only seek map is emitted
                                // now.
                                if (matroskaParser.hasCues && matroskaParser.cuesPosition != -1) {
                                    matroskaParser.cuesDeferred = true;
                                    return;
                                }
                                matroskaParser.output.emitSeekMap(new DurationSeekMap(matroskaParser.durationUs));
                                matroskaParser.clusterStarted = true;
                                return;
                            }
                        } else if (!matroskaParser.clusterStarted) {
                            matroskaParser.cuesFound = true;
                            return;
                        }
                    } else if (!matroskaParser.clusterStarted) {
                        matroskaParser.ensureInCues(i);
                        matroskaParser.cuePointTime = -9223372036854775807L;
                        return;
                    }
                } else if (!matroskaParser.clusterStarted) {
                    matroskaParser.ensureInCues(i);
                    matroskaParser.cueTrack = -1;
                    matroskaParser.cueClusterPosition = -1L;
                    matroskaParser.cueRelativePosition = -1L;
                }
                return;
            }
            // Every new track starts from these defaults. −1 marks "not set", and audio defaults
            // to one channel at 8000 Hz with language "eng". A track is only complete after these
            // defaults are overwritten by the elements that follow.
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.pixelWidth = -1;
            trackInfo.pixelHeight = -1;
            trackInfo.bitsPerChannel = -1;
            trackInfo.displayWidth = -1;
            trackInfo.displayHeight = -1;
            trackInfo.displayUnit = 0;
            trackInfo.projectionType = -1;
            trackInfo.projectionPoseYaw = 0.0f;
            trackInfo.projectionPosePitch = 0.0f;
            trackInfo.projectionPoseRoll = 0.0f;
            trackInfo.projectionData = null;
            trackInfo.stereoMode = -1;
            trackInfo.hasColorInfo = false;
            trackInfo.colorSpace = -1;
            trackInfo.colorTransfer = -1;
            trackInfo.colorRange = -1;
            trackInfo.maxContentLuminance = 1000;
            trackInfo.maxFrameAverageLuminance = 200;
            trackInfo.primaryRChromaticityX = -1.0f;
            trackInfo.primaryRChromaticityY = -1.0f;
            trackInfo.primaryGChromaticityX = -1.0f;
            trackInfo.primaryGChromaticityY = -1.0f;
            trackInfo.primaryBChromaticityX = -1.0f;
            trackInfo.primaryBChromaticityY = -1.0f;
            trackInfo.whitePointChromaticityX = -1.0f;
            trackInfo.whitePointChromaticityY = -1.0f;
            trackInfo.maxMasteringLuminance = -1.0f;
            trackInfo.minMasteringLuminance = -1.0f;
            trackInfo.channelCount = 1;
            trackInfo.audioBitDepth = -1;
            trackInfo.sampleRate = 8000;
            trackInfo.codecDelayNs = 0L;
            trackInfo.seekPreRollNs = 0L;
            trackInfo.secondaryFlag = false;
            trackInfo.flagDefault = true;
            trackInfo.language = "eng";
            matroskaParser.currentTrack = trackInfo;
            // isWebm is copied when the track is created, so a DocType string that arrives later
            // does not change tracks that already exist.
            trackInfo.isWebm = matroskaParser.isWebm;
            return;
        }
        // Clearing these at 160 keeps the flag and the timecode from one block group or cluster
        // from leaking into the next.
        matroskaParser.blockGroupOpen = false;
        matroskaParser.clusterTimecode = 0L;
    }

    public void onStringElement(int i, String str) throws ParseException {
        MatroskaParser matroskaParser = (MatroskaParser) this.target;
        matroskaParser.getClass();
        if (i != 134) {
            if (i != 17026) {
                if (i != 21358) {
                    if (i != 2274716) {
                        return;
                    }
                    matroskaParser.ensureTrack(i);
                    matroskaParser.currentTrack.language = str;
                    return;
                }
                matroskaParser.ensureTrack(i);
                matroskaParser.currentTrack.name = str;
                return;
            }
            // Only "webm" and "matroska" are accepted as DocType. Any other string throws before
            // isWebm changes.
            if (!"webm".equals(str) && !"matroska".equals(str)) {
                throw ParseException.create(null, "DocType " + str + " not supported");
            }
            matroskaParser.isWebm = str.equals("webm");
            return;
        }
        matroskaParser.ensureTrack(i);
        matroskaParser.currentTrack.codecId = str;
    }

    @Override
    public void onResultReady(CallHandle request, CallResult response) {
        ((Completer) this.target).complete(response);
    }

    @Override
    public void postMenuItem(MenuModel menuBuilder, MenuItemModel menuItem) {
        MenuDispatcher menuDispatcher = (MenuDispatcher) this.target;
        // Passing null as the token removes every pending callback and message on this handler,
        // not just those for this menu.
        menuDispatcher.handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = menuDispatcher.entries;
        int size = arrayList.size();
        int i = -1;
        for (int i3 = 0; i3 < size; i3++) {
            if (menuBuilder == ((MenuEntry) arrayList.get(i3)).menu) {
                i = i3;
                break;
            }
        }
        if (i == -1) {
            return;
        }
        int i4 = i + 1;
        // The entry after the matching one, or null when the match is last.
        MenuEntry menuEntry = i4 < arrayList.size() ? (MenuEntry) arrayList.get(i4) : null;
        MenuRunnable menuRunnable = new MenuRunnable(this, menuEntry, menuItem, menuBuilder, 1);
        // The runnable is posted 200 ms ahead, with the menu as its token, so cancelPending for
        // the same menu can remove it before it runs.
        long uptimeMillis = SystemClock.uptimeMillis() + 200;
        menuDispatcher.handler.postAtTime(menuRunnable, menuBuilder, uptimeMillis);
    }

    @Override
    public void queueInput(int i, int i3, long j, int i4) {
        ((MediaCodec) this.target).queueInputBuffer(i, 0, i3, j, i4);
    }

    @Override
    public void queueSecure(int i, CryptoBuffer cryptoBuffer, long j, int i4) {
        ((MediaCodec) this.target).queueSecureInputBuffer(i, 0, cryptoBuffer.cryptoInfo, j, i4);
    }

    @Override
    public int seekIndex(long j) {
        // Negative times map to index 0. All other times give −1.
        return j < 0 ? 0 : -1;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onCanceled() {
        CancelToken cancelToken = (CancelToken) this.target;
        try {
            remote.BinderProxy proxy = (ServiceProxy) cancelToken;
            Parcel parcel = proxy.obtainData();
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait for a reply. The parcel
                // is recycled even if transact throws, and a RemoteException is dropped.
                proxy.d.transact(2, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException unused) {
        }
    }

    @Override
    public void onFailure(CallHandle request, Throwable th) {
        ((Completer) this.target).completeExceptionally(th);
    }

    @Override
    public void shutdown() {
    }
}
