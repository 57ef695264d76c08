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
 * One class serves many interfaces. Kind selects the behaviour of construct and get; the other
 * methods ignore it.
 */
public class FeatureFlags implements TaskResultCallback, VersionPolicy, HostSourceProvider, CodeCallback, FileUtils, FlagSupplier {
    /**
     * Shared instances for FlagSupplier kinds 13 to 29. get handles 13 to 28 explicitly and 29
     * through its default branch.
     */
    public static final FeatureFlags CONFIG_13;
    public static final FeatureFlags CONFIG_14;
    public static final FeatureFlags CONFIG_15;
    public static final FeatureFlags CONFIG_16;
    public static final FeatureFlags CONFIG_17;
    public static final FeatureFlags CONFIG_18;
    public static final FeatureFlags CONFIG_19;
    public static final FeatureFlags CONFIG_20;
    public static final FeatureFlags CONFIG_21;
    public static final FeatureFlags CONFIG_22;
    public static final FeatureFlags CONFIG_23;
    public static final FeatureFlags CONFIG_24;
    public static final FeatureFlags CONFIG_25;
    public static final FeatureFlags CONFIG_26;
    public static final FeatureFlags CONFIG_27;
    public static final FeatureFlags CONFIG_28;
    public static final FeatureFlags CONFIG_29;
    public final int kind;

    static {
        CONFIG_13 = new FeatureFlags(13);
        CONFIG_14 = new FeatureFlags(14);
        CONFIG_15 = new FeatureFlags(15);
        CONFIG_16 = new FeatureFlags(16);
        CONFIG_17 = new FeatureFlags(17);
        CONFIG_18 = new FeatureFlags(18);
        CONFIG_19 = new FeatureFlags(19);
        CONFIG_20 = new FeatureFlags(20);
        CONFIG_21 = new FeatureFlags(21);
        CONFIG_22 = new FeatureFlags(22);
        CONFIG_23 = new FeatureFlags(23);
        CONFIG_24 = new FeatureFlags(24);
        CONFIG_25 = new FeatureFlags(25);
        CONFIG_26 = new FeatureFlags(26);
        CONFIG_27 = new FeatureFlags(27);
        CONFIG_28 = new FeatureFlags(28);
        CONFIG_29 = new FeatureFlags(29);
    }

    public FeatureFlags(int kind) {
        this.kind = kind;
    }

    /**
     * The snapshot counts as expired, and FtpSocketException is thrown, in any of these cases:
     * either side is inactive, the generation or payload differs, or AP mode is forced.
     */
    public static void checkSession(SessionSnapshot session) throws FtpSocketException {
        SessionSnapshot current = SessionHolder.INSTANCE.currentSession();
        if(!session.active || !current.active || current.generation != session.generation || !Objects.equals(((String)current.payload), ((String)session.payload)) || NetworkBinder.forceApMode) {
            throw new FtpSocketException("BK FTP P2P session expired");
        }
    }

    /**
     * getByInetAddress runs first and may throw SocketException itself. Wildcard and loopback
     * addresses are refused. So are addresses with no interface or with one that is down.
     */
    public static NetworkInterface getLocalInterface(InetAddress address) throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
        if(address.isAnyLocalAddress() || address.isLoopbackAddress() || networkInterface == null || !networkInterface.isUp()) {
            throw new SocketException("BK FTP P2P local interface unavailable");
        }
        return networkInterface;
    }

    /**
     * Returns null, meaning no P2P binding, when AP mode is forced or P2P is unsupported.
     */
    public static SocketConfig resolveLocalAddress() throws SocketException, UnknownHostException {
        if(NetworkBinder.forceApMode) {
            return null;
        }
        if(!NetworkBinder.supportsP2p()) {
            return null;
        }
        // The session is read before the binding is resolved and checked afterwards. A session
        // that ends or changes during resolution is therefore rejected, not used.
        SessionSnapshot session = SessionHolder.INSTANCE.currentSession();
        SocketConfig binding = NetworkBinder.resolveSocketBinding("BK FTP P2P");
        if(binding == null) {
            FeatureFlags.checkSession(session);
            // Without a binding, the session payload serves as the local address. getByName does a
            // name lookup when the payload is not a literal address, and may throw
            // UnknownHostException. A null or empty payload throws SocketException.
            String s = (String)session.payload;
            if(s != null && !s.isEmpty()) {
                InetAddress address = InetAddress.getByName(s);
                NetworkInterface networkInterface = FeatureFlags.getLocalInterface(address);
                return new SocketConfig(new BoundSocketFactory(address, new MediaActionHandler(7, session, address), session.generation), "local_address", networkInterface.getName(), s, session.generation);
            }
            throw new SocketException("BK FTP P2P local address unavailable");
        }
        FeatureFlags.checkSession(session);
        return new SocketConfig(binding.socketFactory, binding.networkName, binding.interfaceName, binding.localAddress, binding.generation);
    }

    @Override  // com.dravelio.glasses.home.media.stabilize.TaskResultCallback
    public void onResult(StabilizeTask task, boolean enabled) {
        // A missing source file is reported as a failure before any binding is attempted.
        if(!new File(task.sourcePath).isFile()) {
            StabilizeManager.getInstance().onTaskFailure(task, "", "sourceVideoFile is not exist");
            return;
        }
        WorkerTaskAction action = new WorkerTaskAction(23, this, task, false);
        // The application context keeps the service binding independent of any activity's
        // lifetime.
        WorkerServiceConnection connection = new WorkerServiceConnection(ImageBackupUtils.appContext.getApplicationContext().getApplicationContext(), task, enabled, action);
        Intent intent = new Intent(connection.context, AllwinnerStabilizeService.class).setAction("com.dravelio.glasses.action.RUN_ALLWINNER_STABILIZE");
        try {
            // Flag 1 is Context.BIND_AUTO_CREATE. The 30 second timeout is posted only after a
            // successful bind. A false result, or a RuntimeException such as SecurityException, is
            // reported as a failure with its own reason text.
            boolean bound = connection.context.bindService(intent, connection, 1);
            connection.bound = bound;
            if(bound) {
                connection.mainHandler.postDelayed(connection.timeoutTask, 30000L);
            }
            else {
                connection.callback.getClass();
                StabilizeManager.getInstance().onTaskFailure(((StabilizeTask)connection.callback.primary), "", "allwinner_worker_bind_failed");
            }
        }
        catch(RuntimeException e) {
            String s = e.getMessage();
            connection.callback.getClass();
            StabilizeManager.getInstance().onTaskFailure(((StabilizeTask)connection.callback.primary), "", "allwinner_worker_bind_error:" + s);
        }
    }

    @Override  // ftp.download.HostSourceProvider
    public SocketConfig getHostSource() {
        // Session expiry propagates unchanged, so callers can tell it apart from bind failures.
        // Other I/O errors and SecurityException become P2pBindException, and the
        // SecurityException loses its original message.
        try {
            return FeatureFlags.resolveLocalAddress();
        }
        catch(FtpSocketException e) {
            throw e;
        }
        catch(IOException e) {
            throw new P2pBindException(e);
        }
        catch(SecurityException e) {
            throw new P2pBindException(new SocketException("P2P interface access denied"));
        }
    }

    @Override  // remote.VersionPolicy
    public ModuleInstance selectModule(Context context, String moduleId, VersionSource source) {
        // Ties keep the local module. For example, local 3 and remote 3 gives -1, local 2 and
        // remote 5 gives 1, and local 0 and remote 4 gives 1.
        ModuleInstance result = new ModuleInstance();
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

    @Override  // codec.CodeCallback
    public long read(ExtractorInput source) {
        return -1L;
    }

    @Override  // codec.CodeCallback
    public Event createEvent() {
        return new FixedTimeEvent(-9223372036854775807L);
    }

    @Override  // codec.CodeCallback
    public void seek(long position) {
    }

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
                h3_2.b.get();
                return (int) ((Long) j3_2.k0.b()).longValue();
            }
            case 16: {
                List flagList = FlagRegistry.flags;
                h3_2.b.get();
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
            default: {
                List flagList = FlagRegistry.flags;
                U3_2.b.get();
                Boolean b = (Boolean) W3_2.f.b();
                return b;
            }
        }
    }
}
