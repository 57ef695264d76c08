/*
 * Implements two unrelated callbacks in one class. For BK FTP transfers over the P2P session, it
 * picks the local socket binding. It returns null when AP mode is forced or P2P is unsupported;
 * otherwise it uses NetworkBinder's binding or falls back to the session's own address string.
 * Either way, it checks that the session snapshot taken at the start is still the live one. For
 * stabilize tasks, it checks that the source video exists, binds the Allwinner worker service and
 * reports bind failures to StabilizeManager.
 */
package app.feature;



import android.content.Context;
import android.content.Intent;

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


import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;


import media.stabilize.worker.WorkerServiceConnection;




import app.db.dao.TranscriptionApi;

import app.util4.ImageBackupUtils;

/**
 * One class serves two interfaces: the Allwinner stabilize task runner, which binds the worker
 * service, and the BK FTP P2P host source, which binds sockets to the P2P session's address. Kind
 * is kept for its callers.
 */
public class FeatureFlags implements TaskResultCallback, HostSourceProvider {
    public final int kind;

    public FeatureFlags(int kind) {
        this.kind = kind;
    }

    /**
     * Throws FtpSocketException unless both snapshots are active, share a generation and carry
     * equal payload strings, and AP mode is not forced. Objects.equals treats two null payloads as
     * equal.
     */
    public static void checkSession(SessionSnapshot session) throws FtpSocketException {
        SessionSnapshot current = SessionHolder.SESSION.snapshotState();
        if(!session.active || !current.active || current.generation != session.generation || !Objects.equals(((String)current.payload), ((String)session.payload)) || NetworkBinder.forceApMode) {
            throw new FtpSocketException("BK FTP P2P session expired");
        }
    }

    /**
     * Rejects the wildcard address, loopback, an address owned by no local interface, and an
     * interface that is down. The result is a live interface that carries the address.
     */
    public static NetworkInterface getLocalInterface(InetAddress address) throws SocketException {
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
        if(address.isAnyLocalAddress() || address.isLoopbackAddress() || networkInterface == null || !networkInterface.isUp()) {
            throw new SocketException("BK FTP P2P local interface unavailable");
        }
        return networkInterface;
    }

    public static SocketConfig resolveLocalAddress() throws SocketException, UnknownHostException {
        if(NetworkBinder.forceApMode) {
            return null;
        }
        if(!NetworkBinder.supportsP2p()) {
            return null;
        }
        // The snapshot is taken before the binding is resolved and compared with a fresh one in
        // checkSession afterwards. If the session ends or changes generation in between, the call
        // throws instead of returning a binding for the old session.
        SessionSnapshot session = SessionHolder.SESSION.snapshotState();
        SocketConfig binding = NetworkBinder.resolveSocketBinding("BK FTP P2P");
        // Without a binding from NetworkBinder, the session payload is used as the local address.
        // A null or empty payload throws SocketException, but only after the session check passes.
        if(binding == null) {
            FeatureFlags.checkSession(session);
            String s = (String)session.payload;
            if(s != null && !s.isEmpty()) {
                // A literal IP address is parsed without a lookup; a host name may need resolution
                // and can throw UnknownHostException.
                InetAddress address = InetAddress.getByName(s);
                NetworkInterface networkInterface = FeatureFlags.getLocalInterface(address);
                // The session generation is passed to both the socket factory and the returned
                // config.
                return new SocketConfig(new BoundSocketFactory(address, new MediaActionHandler(7, session, address), session.generation), "local_address", networkInterface.getName(), s, session.generation);
            }
            throw new SocketException("BK FTP P2P local address unavailable");
        }
        FeatureFlags.checkSession(session);
        // Returns a new SocketConfig carrying the same five fields as the resolved binding.
        return new SocketConfig(binding.socketFactory, binding.networkName, binding.interfaceName, binding.localAddress, binding.generation);
    }

    @Override  // com.dravelio.glasses.home.media.stabilize.TaskResultCallback
    public void onResult(StabilizeTask task, boolean enabled) {
        // A missing source file, or a path that names a directory, fails the task at once without
        // binding the service.
        if(!new File(task.sourcePath).isFile()) {
            StabilizeManager.getInstance().onTaskFailure(task, "", "sourceVideoFile is not exist");
            return;
        }
        TranscriptionApi action = new TranscriptionApi(23, this, task, false);
        WorkerServiceConnection connection = new WorkerServiceConnection(ImageBackupUtils.appContext.getApplicationContext().getApplicationContext(), task, enabled, action);
        // The intent names the service class and also carries the action; with BIND_AUTO_CREATE,
        // the bind creates the service if it is not running.
        Intent intent = new Intent(connection.context, AllwinnerStabilizeService.class).setAction("com.dravelio.glasses.action.RUN_ALLWINNER_STABILIZE");
        try {
            // The 30 second timeout is posted only after a
            // successful bind. A false result, or a RuntimeException such as SecurityException, is
            // reported as a failure with its own reason text.
            boolean bound = connection.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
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
    public SocketConfig getHostSource() throws IOException {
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
}
