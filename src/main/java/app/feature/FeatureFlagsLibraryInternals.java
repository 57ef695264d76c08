/*
 * Each instance holds one int kind that picks what construct and get return, while selectModule,
 * read, createEvent, seek and matches behave the same for every kind. The class initializer builds
 * one shared instance for each of kinds 13 to 29, and get dispatches on the kind to read one value
 * through a holder chain and return it boxed. construct hands out a new empty sorted collection,
 * and selectModule turns a local and a remote version read from the given source into a three-way
 * choice.
 */
package app.feature;

import androidx.media3.extractor.ExtractorInput;
import extractor.Event;
import extractor.FixedTimeEvent;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.internal.measurement.A3_2;
import com.google.android.gms.internal.measurement.B3_2;
import com.google.android.gms.internal.measurement.R3;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.U3_2;
import com.google.android.gms.internal.measurement.W3_2;
import com.google.android.gms.internal.measurement.d4_2;
import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.f4_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.v4_2;
import com.google.android.gms.internal.measurement.w4_2;
import com.google.android.gms.internal.measurement.x4_2;
import com.google.android.gms.internal.measurement.z3;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.TaskResultCallback;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import com.dravelio.glasses.home.media.stabilize.process.AllwinnerStabilizeService;
import app.p2p.NetworkBinder;
import app.p2p.SessionHolder;
import app.p2p.SessionSnapshot;
import app.p2p.SocketConfig;
import ftp.download.BoundSocketFactory;
import ftp.download.FtpSocketException;
import ftp.download.HostSourceProvider;
import ftp.download.P2pBindException;
import codec.CodeCallback;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import analytics.FlagRegistry;
import analytics.FlagSupplier;
import media.stabilize.worker.WorkerServiceConnection;
import fileutil.FileUtils;
import remote.VersionPolicy;
import remote.VersionSource;
import modules.ModuleInstance;
import tasks.WorkerTaskAction;
import app.util4.ImageBackupUtils;

/**
 * Library code that R8 merged into {@link FeatureFlags}: play-services-measurement's flag
 * suppliers (kinds 13 to 29), the dynamite module loader's version policy, a media3 extractor's
 * unseekable seeker, Guava's sorted set and map suppliers (served by those libraries); nothing in
 * the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public class FeatureFlagsLibraryInternals implements VersionPolicy, CodeCallback, FileUtils, FlagSupplier {
    /**
     * Set at construction and read on every call to construct and get, so one instance always
     * yields the same collection type and reads the same flag field.
     */
    public final int kind;

    /**
     * Any int is accepted. A kind outside 13 to 29 makes get fall to its default branch, the same
     * as kind 29, and only kind 10 changes what construct builds.
     */
    public FeatureFlagsLibraryInternals(int kind) {
        this.kind = kind;
    }

    /**
     * Shared instances for FlagSupplier kinds 13 to 29. get handles 13 to 28 explicitly and 29
     * through its default branch.
     */
    public static final FeatureFlagsLibraryInternals CONFIG_13;
    public static final FeatureFlagsLibraryInternals CONFIG_14;
    public static final FeatureFlagsLibraryInternals CONFIG_15;
    public static final FeatureFlagsLibraryInternals CONFIG_16;
    public static final FeatureFlagsLibraryInternals CONFIG_17;
    public static final FeatureFlagsLibraryInternals CONFIG_18;
    public static final FeatureFlagsLibraryInternals CONFIG_19;
    public static final FeatureFlagsLibraryInternals CONFIG_20;
    public static final FeatureFlagsLibraryInternals CONFIG_21;
    public static final FeatureFlagsLibraryInternals CONFIG_22;
    public static final FeatureFlagsLibraryInternals CONFIG_23;
    public static final FeatureFlagsLibraryInternals CONFIG_24;
    public static final FeatureFlagsLibraryInternals CONFIG_25;
    public static final FeatureFlagsLibraryInternals CONFIG_26;
    public static final FeatureFlagsLibraryInternals CONFIG_27;
    public static final FeatureFlagsLibraryInternals CONFIG_28;
    public static final FeatureFlagsLibraryInternals CONFIG_29;
    static {
        // The instances are created once, in ascending order, when the class is first initialized.
        // Kind 10, the only TreeSet kind, has no shared instance here and comes only from a direct
        // constructor call.
        CONFIG_13 = new FeatureFlagsLibraryInternals(13);
        CONFIG_14 = new FeatureFlagsLibraryInternals(14);
        CONFIG_15 = new FeatureFlagsLibraryInternals(15);
        CONFIG_16 = new FeatureFlagsLibraryInternals(16);
        CONFIG_17 = new FeatureFlagsLibraryInternals(17);
        CONFIG_18 = new FeatureFlagsLibraryInternals(18);
        CONFIG_19 = new FeatureFlagsLibraryInternals(19);
        CONFIG_20 = new FeatureFlagsLibraryInternals(20);
        CONFIG_21 = new FeatureFlagsLibraryInternals(21);
        CONFIG_22 = new FeatureFlagsLibraryInternals(22);
        CONFIG_23 = new FeatureFlagsLibraryInternals(23);
        CONFIG_24 = new FeatureFlagsLibraryInternals(24);
        CONFIG_25 = new FeatureFlagsLibraryInternals(25);
        CONFIG_26 = new FeatureFlagsLibraryInternals(26);
        CONFIG_27 = new FeatureFlagsLibraryInternals(27);
        CONFIG_28 = new FeatureFlagsLibraryInternals(28);
        CONFIG_29 = new FeatureFlagsLibraryInternals(29);
    }

    @Override  // remote.VersionPolicy
    public ModuleInstance selectModule(Context context, String moduleId, VersionSource source) {
        // Ties keep the local module. For example, local 3 and remote 3 gives -1, local 2 and
        // remote 5 gives 1, and local 0 and remote 4 gives 1.
        ModuleInstance result = new ModuleInstance();
        // The local version is read before the remote one, and the remote lookup is always made
        // with true as its third argument.
        result.localVersion = source.getLocalVersion(context, moduleId);
        int remoteVersion = source.getRemoteVersion(context, moduleId, true);
        result.remoteVersion = remoteVersion;
        int localVersion = result.localVersion;
        // 0 = none available, -1 = prefer local, 1 = prefer remote
        if(localVersion == 0 && remoteVersion == 0) {
            result.selection = 0;
        }
        else if(localVersion >= remoteVersion) {
            result.selection = -1;
        }
        else {
            result.selection = 1;
        }
        return result;
    }

    /**
     * Returns -1 without reading from or advancing source, whatever its state.
     */
    @Override  // codec.CodeCallback
    public long read(ExtractorInput source) {
        return -1L;
    }

    /**
     * Each call returns a new event fixed at Long.MIN_VALUE + 1, which is the value of this
     * literal.
     */
    @Override  // codec.CodeCallback
    public Event createEvent() {
        return new FixedTimeEvent(-9223372036854775807L);
    }

    /**
     * Every position is ignored, so read and createEvent give the same results after a seek.
     */
    @Override  // codec.CodeCallback
    public void seek(long position) {
    }

    /**
     * No sequence matches, an empty one included.
     */
    public boolean matches(CharSequence sequence) {
        return false;
    }

    @Override  // fileutil.FileUtils
    public Object construct() {
        // Kind 10 builds a TreeSet; every other kind, including all CONFIG_ instances, builds a
        // TreeMap. Both use natural ordering, so elements or keys must be Comparable.
        switch(this.kind) {
            case 10: {
                return new TreeSet<>();
            }
            default: {
                // A new empty map is built on each call, so no two callers share a result.
                return new TreeMap<>();
            }
        }
    }

    @Override  // analytics.FlagSupplier
    public Object get() {
        // The return type depends on kind: Boolean, Integer, Long or String, and callers must cast
        // to the type of their kind. Where a Long is narrowed to int, values outside int range
        // keep only their low 32 bits.
        switch(this.kind) {
            // Case 13 unboxes the value and boxes it again, so a null from b() throws
            // NullPointerException here. Cases 14, 27, 28 and the default return the Boolean as
            // read, null included. The cast of the holder field throws ClassCastException if its
            // type differs.
            case 13: {
                u3_2 provider = (u3_2) t3_2.b.a.a;
                boolean booleanValue = (Boolean) v3_2.a.b();
                return new Boolean(booleanValue);
            }
            case 14: {
                List flagList = FlagRegistry.flags;
                e4_2 provider = (e4_2) d4_2.b.a.a;
                Boolean b = (Boolean) f4_2.a.b();
                return b;
            }
            case 15: {
                List flagList = FlagRegistry.flags;
                // Each of these cases first calls h3_2.b.get() and drops its result before reading
                // its own field of j3_2. Case 22 does the same with R3 and T3_2, and the default
                // with U3_2 and W3_2.
                h3_2.b.get();
                // The Long is narrowed with a plain int cast, as in cases 17, 21, 23, 24 and 26:
                // 3000000000 becomes -1294967296, 4294967301 becomes 5, and a null Long throws
                // NullPointerException on longValue.
                return (int) ((Long) j3_2.k0.b()).longValue();
            }
            case 16: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                // Cases 16, 20 and 25 return the value cast to String. A null value passes the
                // cast and is returned as null.
                return (String) j3_2.N.b();
            }
            case 17: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (int) ((Long) j3_2.K.b()).longValue();
            }
            case 18: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                // Cases 18, 19 and 22 return the Long without narrowing, so callers of these kinds
                // must cast to Long, not Integer.
                Long l = (Long) j3_2.I.b();
                return l;
            }
            case 19: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                Long l = (Long) j3_2.i.b();
                return l;
            }
            case 20: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (String) j3_2.h.b();
            }
            case 21: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (int) ((Long) j3_2.t.b()).longValue();
            }
            case 22: {
                List flagList = FlagRegistry.flags;
                R3.b.get();
                // Kind 22 is the one Long case that reads through R3 and T3_2 rather than h3_2 and
                // j3_2.
                Long l = (Long) T3_2.e.b();
                return l;
            }
            case 23: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (int) ((Long) j3_2.q.b()).longValue();
            }
            case 24: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (int) ((Long) j3_2.p.b()).longValue();
            }
            case 25: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (String) j3_2.w0.b();
            }
            case 26: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
                return (int) ((Long) j3_2.X.b()).longValue();
            }
            case 27: {
                List flagList = FlagRegistry.flags;
                A3_2 provider = (A3_2) z3.b.a.a;
                Boolean b = (Boolean) B3_2.b.b();
                return b;
            }
            case 28: {
                List flagList = FlagRegistry.flags;
                w4_2 provider = (w4_2) v4_2.b.a.a;
                Boolean b = (Boolean) x4_2.a.b();
                return b;
            }
            // Kind 29 lands here, and so does every kind without its own case, such as 10 or any
            // number below 13; all of them return a Boolean.
            default: {
                List flagList = FlagRegistry.flags;
                U3_2.b.get();
                Boolean b = (Boolean) W3_2.f.b();
                return b;
            }
        }
    }
}
