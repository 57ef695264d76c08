package app.session;

import A0.A0_2;
import A0.B_2;
import I5.n_2;
import J2.k_2;
import J5.a0_2;
import Sd.f_2;
import Td.l_2;
import app.task.AiSessionController;
import ai.AiSessionHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.dravelio.glasses.home.media.stabilize.FfmpegStabilizeVideoTask;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.crypto.tink.shaded.protobuf.t_2;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import app.status.revalidate.DeferredRevalidateObserver;
import conflict.TaggedClickListener;
import app.status.revalidate.ValidationJob;
import conflict.callback.ShutdownCommandCallback;
import conflict.resolve.ConflictResolver;
import conflict.resolve.ResolverObserver;
import conflict.resolve.TaskConflictHolder;
import d0.i_2;
import app.live.VersionedLiveData;
import device.connection.BtConnectionManager;
import app.bluetooth.BtConnectionRegistry;
import app.status.RunningStatusCache;
import app.status.StatusHolder;
import ge.h;
import ge.q_2;
import ge.z_2;
import h6.M_2;
import h6.Q_2;
import h6.h0_2;
import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import app.db.dao.s_2;
import kotlin.coroutines.CoroutineContext;
import app.log.AppLog;
import media.companion.MediaFileDownloaderCompanion;
import media.copy.CopyCallback;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileDownloader;
import app.prefs2.PrefsHolder;
import s5.N_2;
import s5.Z_2;
import s5.d0_2;
import s5.k0_2;
import text.StringUtils;
import enums.ActionKind;
import task.sync.FailureSources;
import app.enhance.GuardedRunnable;
import app.util.AppUtils;
import text.Strings;
import app.format.LogFormatter;
import app.device.ToastUtils;
import transfer.TransferState;
import ui.click.ClickHandler;
import app.firmware.ota.OtaDialog;
import app.util3.AlertDialogBuilder;

/**
 * Library code that R8 merged into {@link CalroNexManager}, served by those libraries and used by
 * nothing in the app (kept out of the build, build/excluded.txt): Bouncy Castle's SM2 signer,
 * Firebase Crashlytics' file store and user-metadata writer, Glide's engine-job factory, Tink's
 * Android keyset manager (the keyset behind androidx.security's encrypted preferences) and two
 * dependency-injection factories.
 */
public final class CalroNexManagerLibraryInternals {
    public int variant;
    public Object handler;
    public Object lifecycleOwners;
    public Object observers;
    public Object confirmDialog;
    public Object progressDialog;
    public Object legacyDialog;
    public Object pendingJob;

    public CalroNexManagerLibraryInternals(int variant) {
        this.variant = variant;
                // Every other value gets the signer role: handler holds the k calculator,
                // lifecycleOwners the encoding and observers the digest used by initSm2Signature
                // and verifySignature.
                Xd.b_2 encoding = Xd.b_2.a;
                l_2 digest = new l_2();
                this.handler = new Xd.a_2();
                this.lifecycleOwners = encoding;
                this.observers = digest;
    }

    /**
     * Holds seven providers for get(); none is resolved until get() runs.
     */
    public CalroNexManagerLibraryInternals(dc.a_2 contextProvider, dc.a_2 deliveryServiceProvider, dc.a_2 measureServiceProvider, dc.a_2 repositoryProvider, dc.a_2 executorProvider, dc.a_2 upgradeServiceProvider, dc.a_2 storeProvider, int variant) {
        this.variant = variant;
        this.handler = contextProvider;
        this.observers = deliveryServiceProvider;
        this.lifecycleOwners = measureServiceProvider;
        this.confirmDialog = repositoryProvider;
        this.progressDialog = executorProvider;
        this.legacyDialog = upgradeServiceProvider;
        this.pendingJob = storeProvider;
    }

    /**
     * Builds a directory tree under filesDir: one root per process name, with open-sessions,
     * reports, priority-reports and native-reports beneath it. Each directory is created or
     * repaired by ensureDirectory.
     */
    public CalroNexManagerLibraryInternals(Context context) {
        this.variant = 0;
        File filesDir;
        String rootName;
        String processName = ((a0_2) D5.c_2.b.e(context)).a;
        this.handler = processName;
        this.observers = context.getFilesDir();
        // An empty process name falls back to one shared root.
        if (!processName.isEmpty()) {
            StringBuilder rootBuilder = new StringBuilder(".crashlytics.v3");
            rootBuilder.append(File.separator);
            // Names over 40 characters are replaced by G5.g.h of the name. Shorter names keep
            // letters, digits and dots and turn every other character into "_", so "com.app:sync"
            // becomes "com.app_sync".
            rootBuilder.append(processName.length() > 40 ? G5.g.h(processName) : processName.replaceAll("[^a-zA-Z0-9.]", "_"));
            rootName = rootBuilder.toString();
            filesDir = (File) this.observers;
        } else {
            filesDir = (File) this.observers;
            rootName = ".com.google.firebase.crashlytics.files.v1";
        }
        File file = new File(filesDir, rootName);
        ensureDirectory(file);
        this.lifecycleOwners = file;
        File file2 = new File(file, "open-sessions");
        ensureDirectory(file2);
        this.confirmDialog = file2;
        File file3 = new File((File) this.lifecycleOwners, "reports");
        ensureDirectory(file3);
        this.progressDialog = file3;
        File file4 = new File((File) this.lifecycleOwners, "priority-reports");
        ensureDirectory(file4);
        this.legacyDialog = file4;
        File file5 = new File((File) this.lifecycleOwners, "native-reports");
        ensureDirectory(file5);
        this.pendingJob = file5;
    }

    public CalroNexManagerLibraryInternals(String sessionId, CalroNexManager task, H5.g workers) {
        this.variant = 1;
        this.confirmDialog = new F2.c_2(this, false);
        this.progressDialog = new F2.c_2(this, true);
        this.legacyDialog = new n_2();
        this.pendingJob = new AtomicMarkableReference(null, false);
        this.handler = sessionId;
        this.observers = new I5.g(task);
        this.lifecycleOwners = workers;
    }

    public CalroNexManagerLibraryInternals(M2.c_2 diskCacheExecutor, M2.c_2 sourceExecutor, M2.c_2 sourceUnlimitedExecutor, M2.c_2 animationExecutor, k_2 jobListener, k_2 resourceListener) {
        this.variant = 2;
        this.pendingJob = d3.d_2.a(150, new k2.d_2(this, 4));
        this.handler = diskCacheExecutor;
        this.observers = sourceExecutor;
        this.lifecycleOwners = sourceUnlimitedExecutor;
        this.confirmDialog = animationExecutor;
        this.progressDialog = jobListener;
        this.legacyDialog = resourceListener;
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles returns null
     * for a plain file, which ends the recursion. Only the top-level delete result is returned.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return fileOrDirectory.delete();
    }

    public static List asList(Object[] array) {
        // null gives the immutable empty list; otherwise the result is a fixed-size view that
        // writes through to the array.
        return array == null ? Collections.EMPTY_LIST : Arrays.asList(array);
    }

    public static void writeMessage(f_2 digest, z_2 message) {
        byte[] bytes = message.h();
        digest.d(0, bytes.length, bytes);
    }

    /**
     * Static and synchronized, so all callers serialize on the class. A regular file at the path
     * is deleted and replaced by a directory. A failed mkdirs is only logged, so the path may
     * still not exist afterwards.
     */
    public static synchronized void ensureDirectory(File dirPath) {
        if (dirPath.exists()) {
            if (dirPath.isDirectory()) {
                return;
            }
            String message = "Unexpected non-directory file: " + dirPath + "; deleting file and creating new directory.";
            // Level 3 is Log.DEBUG.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            dirPath.delete();
        }
        if (!dirPath.mkdirs()) {
            Log.e("FirebaseCrashlytics", "Could not create Crashlytics-specific directory: " + dirPath, null);
        }
    }

    public static byte[] readKeysetPref(Context context, String name, String prefFileName) throws CharConversionException {
        if (name == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        }
        Context appContext = context.getApplicationContext();
        // A null file name selects the default shared preferences; otherwise the named file is
        // opened in private mode (0).
        SharedPreferences prefs = prefFileName == null ? PreferenceManager.getDefaultSharedPreferences(appContext) : appContext.getSharedPreferences(prefFileName, 0);
        try {
            String prefKeyValue = prefs.getString(name, null);
            // An absent entry returns null, which getKeysetHandle treats as the signal to generate
            // a new keyset.
            if (prefKeyValue == null) {
                return null;
            }
            return FileUtils.hexToBytes(prefKeyValue);
        } catch (ClassCastException e) {
            throw new CharConversionException(LogFormatter.concat("can't read keyset; the pref value ", name, " is not a valid hex string"));
        } catch (IllegalArgumentException e) {
            throw new CharConversionException(LogFormatter.concat("can't read keyset; the pref value ", name, " is not a valid hex string"));
        }
    }

    public static g5.f_2 readKeyset(byte[] keyset) throws IOException, GeneralSecurityException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(keyset);
        s5.g0_2 parsedKeyset;
        try {
            parsedKeyset = s5.g0_2.C(inputStream, com.google.crypto.tink.shaded.protobuf.n_2.a());
        } finally {
            inputStream.close();
        }
        ob.c_2 handle = ob.c_2.i(parsedKeyset);
        return new g5.f_2((d0_2) ((s5.g0_2) handle.b).u(), 3);
    }

    public m5.b_2 loadMasterKey() throws KeyStoreException {
        try {
            m5.c_2 keysetEncryptionKeyManager = new m5.c_2();
            boolean generated;
            try {
                // a(...) reports whether the master key was just created, which decides below
                // whether an unusable key is fatal.
                generated = m5.c_2.a((String) this.confirmDialog);
            } catch (GeneralSecurityException | ProviderException e) {
                Log.w("a", "cannot use Android Keystore, it'll be disabled", e);
                return null;
            }
            try {
                return keysetEncryptionKeyManager.c((String) this.confirmDialog);
            } catch (GeneralSecurityException | ProviderException e) {
                // A key that existed before and cannot be used throws, since keysets already
                // encrypted under it could not be read. A freshly created unusable key only
                // disables the keystore, and null is returned.
                if (!generated) {
                    throw new KeyStoreException(LogFormatter.concat("the master key ", (String) this.confirmDialog, " exists but is unusable"), e);
                }
                Log.w("a", "cannot use Android Keystore, it'll be disabled", e);
                return null;
            }
        } catch (Throwable thrown) {
            // Everything thrown inside, including the KeyStoreException above, propagates
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The tag is recorded under the lock. Only when b(tag) returns true is the reference marked
     * and a write task scheduled.
     */
    public void scheduleOnce(String tag) {
        F2.c_2 keysMap = (F2.c_2) this.progressDialog;
        synchronized (keysMap) {
            if (!((I5.d_2) ((AtomicMarkableReference) keysMap.c).getReference()).b(tag)) {
                return;
            }
            AtomicMarkableReference updatedTagsRef = (AtomicMarkableReference) keysMap.c;
            // The reference itself is kept; only its mark is set to true.
            updatedTagsRef.set((I5.d_2) updatedTagsRef.getReference(), true);
        }
        B_2 writeTask = new B_2(keysMap, 10);
        AtomicReference reference = (AtomicReference) keysMap.d;
        // At most one write task is queued, because the CAS succeeds only when no task is pending.
        // If it fails and a task is still pending, that task is left to run. If the slot was
        // cleared in between, the loop tries again.
        do {
            if (reference.compareAndSet(null, writeTask)) {
                ((H5.g) ((CalroNexManager) keysMap.e).lifecycleOwners).b.a(writeTask);
                return;
            }
        } while (reference.get() == null);
    }

    // SM2 verification: accepts when (e + x1) mod n equals r, with (x1, y1) = s*G + (r + s)*P.
    public boolean verifySignature(BigInteger r, BigInteger s) {
        BigInteger order = ((Wd.d_2) this.confirmDialog).d;
        BigInteger lowerBound = ge.a_2.g1;
        // r and s must each be at least lowerBound and below the group order; anything outside
        // fails before any curve arithmetic.
        if (r.compareTo(lowerBound) < 0 || r.compareTo(order) >= 0 || s.compareTo(lowerBound) < 0 || s.compareTo(order) >= 0) {
            return false;
        }
        l_2 digest = (l_2) this.observers;
        // getClass() only forces a NullPointerException when no digest is set.
        digest.getClass();
        byte[] out = new byte[32];
        // The digest output is taken before the stored user hash is fed back in. Swapping these
        // steps would mix the user hash into this message's e.
        digest.b(0, out);
        digest.m();
        byte[] userHash = (byte[]) this.pendingJob;
        // Re-priming with the user hash leaves the digest ready for the next message once this
        // check is done.
        if (userHash != null) {
            digest.d(0, userHash.length, userHash);
        }
        BigInteger eInt = new BigInteger(1, out);
        // t is (r + s) mod n. For example, n = 11, r = 7 and s = 9 give t = 5.
        BigInteger t = r.add(s).mod(order);
        // A t equal to ge.a_2.f1 fails verification before any point arithmetic.
        if (t.equals(ge.a_2.f1)) {
            return false;
        }
        ge.o publicPoint = ((Wd.g) (Wd.e_2) this.legacyDialog).f;
        ge.o generator = ((Wd.d_2) this.confirmDialog).c;
        h curve = generator.a_4;
        // The public point must lie on the generator's curve; it is then imported into that curve
        // so both points share one representation.
        if (!curve.i(publicPoint.a_4)) {
            throw new IllegalArgumentException("Point must be on the same curve");
        }
        ge.o importedPoint = curve.m(publicPoint);
        ge.o sum;
        if (curve instanceof ge.c_2 && ((ge.c_2) curve).r()) {
            sum = generator.n(s).a(importedPoint.n(t));
            z_2.l(sum);
        } else {
            i0.l_2 endomorphism = curve.g;
            int[] windowSizes = z_2.b;
            if (endomorphism != null) {
                ge.o[] points = {generator, importedPoint};
                BigInteger[] scalars = {s, t};
                BigInteger curveOrder = points[0].a_4.d;
                BigInteger[] splitScalars = new BigInteger[4];
                int pos = 0;
                for (int i = 0; i < 2; i++) {
                    // Each scalar is reduced mod the curve order and split in two by the
                    // endomorphism. That gives four shorter scalars: two for the generator and two
                    // for the public point.
                    BigInteger[] parts = endomorphism.f(scalars[i].mod(curveOrder));
                    int next = pos + 1;
                    splitScalars[pos] = parts[0];
                    pos += 2;
                    splitScalars[next] = parts[1];
                }
                endomorphism.getClass();
                boolean[] negative = new boolean[4];
                ge.y_2[] infos = new ge.y_2[4];
                byte[][] wnafs = new byte[4][];
                for (int i = 0; i < 2; i++) {
                    int first = i << 1;
                    int second = first + 1;
                    BigInteger splitFirst = splitScalars[first];
                    negative[first] = splitFirst.signum() < 0;
                    BigInteger firstAbs = splitFirst.abs();
                    BigInteger splitSecond = splitScalars[second];
                    negative[second] = splitSecond.signum() < 0;
                    BigInteger secondAbs = splitSecond.abs();
                    int width = z_2.k(Math.max(firstAbs.bitLength(), secondAbs.bitLength()), 8, windowSizes);
                    ge.o point = points[i];
                    ge.y_2 info = z_2.y(point, width);
                    ge.o endoPoint = ((ke.a_2) point.a_4.o(point, "bc_endo", new ke.b_2(endomorphism, point))).b;
                    A7.h pointMap = (A7.h) endomorphism.b;
                    ge.y_2 endoInfo = (ge.y_2) endoPoint.a_4.o(endoPoint, "bc_wnaf", new Ca.g(27, info, pointMap));
                    int firstWidth = Math.min(8, info.f);
                    int secondWidth = Math.min(8, endoInfo.f);
                    infos[first] = info;
                    infos[second] = endoInfo;
                    wnafs[first] = z_2.f(firstWidth, firstAbs);
                    wnafs[second] = z_2.f(secondWidth, secondAbs);
                }
                int maxLength = 0;
                for (int i = 0; i < 4; i++) {
                    maxLength = Math.max(maxLength, wnafs[i].length);
                }
                ge.o infinity = infos[0].c[0].a_4.l();
                sum = infinity;
                int zeroes = 0;
                for (int i = maxLength - 1; i >= 0; i--) {
                    ge.o row = infinity;
                    for (int j = 0; j < 4; j++) {
                        byte[] wnaf = wnafs[j];
                        byte digit = i < wnaf.length ? wnaf[i] : (byte) 0;
                        if (digit != 0) {
                            // wNAF digits are odd, so digit d sits at index |d| >>> 1 of the
                            // table: 1 maps to 0, 3 to 1 and 5 to 2.
                            int index = Math.abs((int) digit) >>> 1;
                            ge.y_2 info = infos[j];
                            // A negative digit on a negated half, or a positive digit on a
                            // non-negated half, uses table c; mixed signs use d. This undoes the
                            // sign taken away when the halves were made absolute.
                            row = row.a((digit < 0 == negative[j] ? info.c : info.d)[index]);
                        }
                    }
                    // Rows without a nonzero digit are only counted. The whole run is applied in
                    // one x(count) call before the next nonzero row is added, and a trailing run
                    // is applied after the loop.
                    if (row == infinity) {
                        zeroes++;
                    } else {
                        if (zeroes > 0) {
                            sum = sum.x(zeroes);
                            zeroes = 0;
                        }
                        sum = sum.z(row);
                    }
                }
                if (zeroes > 0) {
                    sum = sum.x(zeroes);
                }
            } else {
                boolean negS = s.signum() < 0;
                boolean negT = t.signum() < 0;
                BigInteger sAbs = s.abs();
                BigInteger tAbs = t.abs();
                int widthS = z_2.k(sAbs.bitLength(), 8, windowSizes);
                int widthT = z_2.k(tAbs.bitLength(), 8, windowSizes);
                ge.y_2 infoS = z_2.y(generator, widthS);
                ge.y_2 infoT = z_2.y(importedPoint, widthT);
                h baseCurve = generator.a_4;
                int maxBits = z_2.g(baseCurve);
                // The fixed-point comb is used only when both scalars are non-negative, no longer
                // than the comb size, and both precomputations report a <= 0. Otherwise the wNAF
                // path below is taken.
                if (!negS && !negT && s.bitLength() <= maxBits && t.bitLength() <= maxBits && infoS.a <= 0 && infoT.a <= 0) {
                    int combBits = z_2.g(baseCurve);
                    if (s.bitLength() > combBits || t.bitLength() > combBits) {
                        throw new IllegalStateException("fixed-point comb doesn't support scalars larger than the curve order");
                    }
                    h curveS = generator.a_4;
                    q_2 fixedS = (q_2) curveS.o(generator, "bc_fixed_point", new s_2(28, curveS, generator));
                    h curveT = importedPoint.a_4;
                    q_2 fixedT = (q_2) curveT.o(importedPoint, "bc_fixed_point", new s_2(28, curveT, importedPoint));
                    z_2 lookupS = fixedS.b;
                    z_2 lookupT = fixedT.b;
                    int combWidth = fixedS.c;
                    // The joint comb needs the same width for both points. If the widths differ,
                    // each product is computed separately with ge.p_2 and the two results are
                    // added.
                    if (combWidth != fixedT.c) {
                        z_2 multiplier = new ge.p_2(0);
                        sum = multiplier.s(generator, s).a(multiplier.s(importedPoint, t));
                    } else {
                        // teeth is combBits / combWidth rounded up. For example, 256 bits at width
                        // 5 gives 52 teeth and fullComb = 260, so both bit arrays cover 260 bits.
                        int teeth = (combBits + combWidth - 1) / combWidth;
                        ge.o acc = baseCurve.l();
                        int fullComb = combWidth * teeth;
                        int[] sBits = com.bumptech.glide.e_2.t(fullComb, s);
                        int[] tBits = com.bumptech.glide.e_2.t(fullComb, t);
                        int top = fullComb - 1;
                        for (int i = 0; i < teeth; i++) {
                            int indexS = 0;
                            int indexT = 0;
                            for (int j = top - i; j >= 0; j -= teeth) {
                                // Bits are packed into 32-bit words; bit j = 37 is in word 1 at
                                // shift 5.
                                int word = j >>> 5;
                                int shift = j & 0x1f;
                                int bitS = sBits[word] >>> shift;
                                // XOR-ing with bitS >>> 1 cancels the higher bits of the shifted
                                // word, so only bit j is appended to the index and no mask is
                                // needed.
                                indexS = ((indexS ^ (bitS >>> 1)) << 1) ^ bitS;
                                int bitT = tBits[word] >>> shift;
                                indexT = ((indexT ^ (bitT >>> 1)) << 1) ^ bitT;
                            }
                            acc = acc.z(lookupS.r(indexS).a(lookupT.r(indexT)));
                        }
                        sum = acc.a(fixedS.a).a(fixedT.a);
                    }
                } else {
                    int widthMinS = Math.min(8, infoS.f);
                    int widthMinT = Math.min(8, infoT.f);
                    // For a negative scalar the positive and negative tables are swapped, so the
                    // wNAF of |s| still yields s times the point.
                    ge.o[] preS = negS ? infoS.d : infoS.c;
                    ge.o[] preT = negT ? infoT.d : infoT.c;
                    ge.o[] preNegS = negS ? infoS.c : infoS.d;
                    ge.o[] preNegT = negT ? infoT.c : infoT.d;
                    sum = z_2.m(preS, preNegS, z_2.f(widthMinS, sAbs), preT, preNegT, z_2.f(widthMinT, tAbs));
                }
            }
            z_2.l(sum);
        }
        ge.o normalized = sum.p();
        // A result at infinity has no x-coordinate, so verification fails there.
        if (normalized.l()) {
            return false;
        }
        normalized.b();
        BigInteger returnScalar = eInt.add(normalized.b.F()).mod(order);
        return returnScalar.equals(r);
    }

    /**
     * In this role handler is the keyset name and observers the Context. lifecycleOwners is the
     * preference file (null for defaults) and confirmDialog the master key name (null for none).
     * progressDialog receives the master key, legacyDialog is the key template and pendingJob
     * receives the loaded keyset.
     */
    public synchronized m5.a_2 getKeysetHandle() throws IOException, GeneralSecurityException {
        if (((String) this.handler) == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        }
        m5.a_2 keysetManager;
        // Reading, generating and storing run under one shared lock, so two calls here cannot both
        // find the pref empty and write different keysets.
        synchronized (m5.a_2.b) {
            byte[] keysetBytes = readKeysetPref((Context) this.observers, (String) this.handler, (String) this.lifecycleOwners);
            // An absent pref means there is no keyset yet. A new one is generated and stored,
            // encrypted only if loadMasterKey returned a key.
            if (keysetBytes == null) {
                if (((String) this.confirmDialog) != null) {
                    this.progressDialog = loadMasterKey();
                }
                this.pendingJob = generateKeyset();
            } else if (((String) this.confirmDialog) != null) {
                this.pendingJob = readKeysetWithKeystore(keysetBytes);
            } else {
                this.pendingJob = readKeyset(keysetBytes);
            }
            keysetManager = new m5.a_2(this);
        }
        return keysetManager;
    }

    /**
     * The path is relative to filesDir, not the current root. A log line is written only when the
     * whole tree was removed.
     */
    public void deletePreviousFileSystem(String name) {
        File filePath = new File((File) this.observers, name);
        if (filePath.exists() && deleteRecursively(filePath)) {
            String message = "Deleted previous Crashlytics file system: " + filePath.getPath();
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    /**
     * Each call resolves every provider and builds a new object. Variant 3 builds one type; every
     * other variant builds the other.
     */
    public Object get() {
        switch (this.variant) {
            case 3: {
                Context context = (Context) ((A0_2) this.handler).b;
                G3.e_2 electricMeasureDeliveryService = (G3.e_2) ((dc.a_2) this.observers).get();
                M3.d_2 media3aMeasureService = (M3.d_2) ((dc.a_2) this.lifecycleOwners).get();
                L3.c_2 appInfoRepository = (L3.c_2) ((k7.d_2) this.confirmDialog).get();
                Executor executor = (Executor) ((dc.a_2) this.progressDialog).get();
                N3.c_2 dfuUpgradeService = (N3.c_2) ((dc.a_2) this.legacyDialog).get();
                Y5.d_2 resumeStoreProvider = new Y5.d_2(10);
                R4.e_2 applicationScope = new R4.e_2(10);
                M3.c_2 appInfoStore = (M3.c_2) ((dc.a_2) this.pendingJob).get();
                return new L3.h(context, electricMeasureDeliveryService, media3aMeasureService, appInfoRepository, executor, dfuUpgradeService, resumeStoreProvider, applicationScope, appInfoStore);
            }
            default: {
                k6.m_2 oAuthService = (k6.m_2) ((j6.c_2) this.handler).get();
                Q_2 updateHeaderUseCase = (Q_2) ((j6.c_2) this.observers).get();
                M_2 subscribeProductUseCase = (M_2) ((j6.c_2) this.lifecycleOwners).get();
                h0_2 subscribeUseCase = (h0_2) ((j6.c_2) this.confirmDialog).get();
                i_2 userInput = (i_2) ((j6.c_2) this.progressDialog).get();
                h6.B_2 savedState = (h6.B_2) ((j6.c_2) this.legacyDialog).get();
                CoroutineContext coroutineContext = (CoroutineContext) ((j6.c_2) this.pendingJob).get();
                return new h6.d0_2(oAuthService, updateHeaderUseCase, subscribeProductUseCase, subscribeUseCase, userInput, savedState, coroutineContext);
            }
        }
    }

    public g5.f_2 generateKeyset() throws IOException, GeneralSecurityException {
        if ((g5.g) this.legacyDialog == null) {
            throw new GeneralSecurityException("cannot read or generate keyset");
        }
        g5.f_2 keysetManager = new g5.f_2(s5.g0_2.B(), 3);
        g5.g keyTemplate = (g5.g) this.legacyDialog;
        synchronized (keysetManager) {
            keysetManager.a(keyTemplate.a);
        }
        // The primary key ID is read from the keyset info right after the template key is added.
        int keyId = g5.o.a((s5.g0_2) keysetManager.c().b).x().z();
        synchronized (keysetManager) {
            boolean found = false;
            int i = 0;
            while (true) {
                if (i >= ((s5.g0_2) ((d0_2) keysetManager.b).b).y()) {
                    break;
                }
                s5.f0_2 key = ((s5.g0_2) ((d0_2) keysetManager.b).b).x(i);
                if (key.A() == keyId) {
                    // The key becomes primary only if it is enabled. A disabled match, or no match
                    // at all, aborts before anything is written.
                    if (key.C().equals(Z_2.ENABLED)) {
                        found = true;
                        t_2 builder = (d0_2) keysetManager.b;
                        builder.e();
                        s5.g0_2.v((s5.g0_2) builder.b, keyId);
                        break;
                    }
                    throw new GeneralSecurityException("cannot set key as primary because it's not enabled: " + keyId);
                }
                i++;
            }
            if (!found) {
                throw new GeneralSecurityException("key not found: " + keyId);
            }
        }
        Context context = (Context) this.observers;
        String keysetName = (String) this.handler;
        String prefFileName = (String) this.lifecycleOwners;
        if (keysetName != null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences.Editor prefEditor = prefFileName == null ? PreferenceManager.getDefaultSharedPreferences(appContext).edit() : appContext.getSharedPreferences(prefFileName, 0).edit();
            if (((m5.b_2) this.progressDialog) != null) {
                ob.c_2 keysetData = keysetManager.c();
                m5.b_2 masterKey = (m5.b_2) this.progressDialog;
                // Empty associated data; decryption must pass the same empty array.
                byte[] associatedData = new byte[0];
                s5.g0_2 keyset = (s5.g0_2) keysetData.b;
                byte[] encryptedKeyset = masterKey.a(keyset.d(), associatedData);
                try {
                    // The encrypted keyset is decrypted again and compared with the original
                    // before storing. A master key that does not round-trip leaves the pref
                    // untouched.
                    if (!s5.g0_2.D(masterKey.b(encryptedKeyset, associatedData), com.google.crypto.tink.shaded.protobuf.n_2.a()).equals(keyset)) {
                        throw new GeneralSecurityException("cannot encrypt keyset");
                    }
                } catch (com.google.crypto.tink.shaded.protobuf.B_2 e) {
                    throw new GeneralSecurityException("invalid keyset, corrupted key material");
                }
                t_2 encryptedBuilder = N_2.y();
                com.google.crypto.tink.shaded.protobuf.g encryptedBytes = com.google.crypto.tink.shaded.protobuf.h.f(0, encryptedKeyset.length, encryptedKeyset);
                encryptedBuilder.e();
                N_2.v((N_2) encryptedBuilder.b, encryptedBytes);
                k0_2 keysetInfo = g5.o.a(keyset);
                encryptedBuilder.e();
                N_2.w((N_2) encryptedBuilder.b, keysetInfo);
                // commit() writes synchronously and returns false on failure, which becomes an
                // IOException rather than a silently lost keyset.
                if (!prefEditor.putString(keysetName, FileUtils.bytesToHex(((N_2) encryptedBuilder.a()).d())).commit()) {
                    throw new IOException("Failed to write to SharedPreferences");
                }
            } else if (!prefEditor.putString(keysetName, FileUtils.bytesToHex(((s5.g0_2) keysetManager.c().b).d())).commit()) {
                throw new IOException("Failed to write to SharedPreferences");
            }
            return keysetManager;
        }
        throw new IllegalArgumentException("keysetName cannot be null");
    }

    public File getFileInDirectory(String dir, String fileName) {
        File dirFile = new File((File) this.confirmDialog, dir);
        // The mkdirs result is ignored, so the returned File may sit in a directory that could not
        // be created.
        dirFile.mkdirs();
        return new File(dirFile, fileName);
    }

    public void initSm2Signature(boolean forSigning, Sd.b_2 param) {
        byte[] userId;
        if (param instanceof Wd.h) {
            Wd.h withId = (Wd.h) param;
            Sd.b_2 innerParam = withId.a;
            userId = withId.b;
            // The ID length is later hashed as a bit count in two bytes, so the ID must stay under
            // 8192 bytes. 8191 bytes is 65528 bits and fits; 8192 bytes would be 65536 bits and
            // wrap to zero.
            if (userId.length >= 8192) {
                throw new IllegalArgumentException("SM2 user ID must be less than 2^16 bits long");
            }
            param = innerParam;
        } else {
            // Without an explicit ID a fixed default user ID is hashed, so signer and verifier
            // must both use the default or both pass the same ID.
            userId = Ie.b_2.a("31323334353637383132333435363738");
        }
        ge.o publicPoint;
        if (forSigning) {
            boolean withRandom = param instanceof Wd.i_2;
            Xd.a_2 kCalculator = (Xd.a_2) this.handler;
            if (withRandom) {
                Wd.i_2 randomParam = (Wd.i_2) param;
                Wd.e_2 key = randomParam.b;
                this.legacyDialog = key;
                Wd.d_2 domain = key.e;
                this.confirmDialog = domain;
                kCalculator.a = domain.d;
                kCalculator.b = randomParam.a;
            } else {
                Wd.e_2 key = (Wd.e_2) param;
                this.legacyDialog = key;
                Wd.d_2 domain = key.e;
                this.confirmDialog = domain;
                BigInteger order = domain.d;
                SecureRandom random = Sd.e_2.a();
                kCalculator.a = order;
                kCalculator.b = random;
            }
            // When signing, the public point is computed from the generator and the key's private
            // value rather than read from the key.
            publicPoint = new ge.p_2(0).s(((Wd.d_2) this.confirmDialog).c, ((Wd.f_2) (Wd.e_2) this.legacyDialog).f).p();
        } else {
            Wd.e_2 key = (Wd.e_2) param;
            this.legacyDialog = key;
            this.confirmDialog = key.e;
            publicPoint = ((Wd.g) key).f;
        }
        this.progressDialog = publicPoint;
        l_2 digest = (l_2) this.observers;
        digest.m();
        // Example: a 16-byte ID gives 128 bits, written as the bytes 0x00 and 0x80 ahead of the ID
        // itself.
        int length = userId.length * 8;
        digest.c((byte) ((length >> 8) & 255));
        digest.c((byte) (length & 255));
        digest.d(0, userId.length, userId);
        // The user hash covers, in this order, the ID bit length, the ID, two curve parameters,
        // the generator's coordinates and the public point's coordinates. Any change of order
        // changes every signature.
        writeMessage(digest, ((Wd.d_2) this.confirmDialog).a.b);
        writeMessage(digest, ((Wd.d_2) this.confirmDialog).a.c);
        ge.o generator = ((Wd.d_2) this.confirmDialog).c;
        generator.b();
        writeMessage(digest, generator.b);
        writeMessage(digest, ((Wd.d_2) this.confirmDialog).c.e());
        ge.o point = (ge.o) this.progressDialog;
        point.b();
        writeMessage(digest, point.b);
        writeMessage(digest, ((ge.o) this.progressDialog).e());
        // The finished user hash is kept in pendingJob and fed straight back into the reset
        // digest, so the next message digest starts with it as a prefix.
        byte[] userHash = new byte[32];
        digest.b(0, userHash);
        this.pendingJob = userHash;
        digest.d(0, 32, userHash);
    }

    public g5.f_2 readKeysetWithKeystore(byte[] keyset) throws IOException, GeneralSecurityException {
        try {
            this.progressDialog = new m5.c_2().c((String) this.confirmDialog);
        } catch (GeneralSecurityException | ProviderException e) {
            try {
                // If the master key cannot be loaded, the stored bytes are tried as a plain
                // keyset. If that parse also fails, the original keystore error is thrown, not the
                // parse error.
                g5.f_2 keysetManager = readKeyset(keyset);
                Log.w("a", "cannot use Android Keystore, it'll be disabled", e);
                return keysetManager;
            } catch (IOException e2) {
                throw e;
            }
        }
        try {
            // On decryption failure the same plain-keyset fallback applies, and the decryption
            // error is thrown if both fail.
            ob.c_2 keysetData = ob.c_2.o(new g5.f_2(new ByteArrayInputStream(keyset), 1), (m5.b_2) this.progressDialog);
            return new g5.f_2((d0_2) ((s5.g0_2) keysetData.b).u(), 3);
        } catch (IOException | GeneralSecurityException e) {
            try {
                return readKeyset(keyset);
            } catch (IOException e2) {
                throw e;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
