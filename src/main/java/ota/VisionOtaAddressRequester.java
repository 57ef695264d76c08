/*
 * Serves two roles chosen by the constructor: for vision OTA it waits for a local HTTP address for
 * the firmware file and queues the resulting URL for the glasses, and for the AI button it records
 * a queried mode and publishes it. The two roles share fields: state, otaTarget, modeSubject and
 * sessionId hold the request, target, pending retry and arm time in the OTA role, and a
 * ConfigRecord, address, live data and BLE session id in the button role. Each arm is tagged with
 * a generation, and cancel, retries and callbacks whose generation no longer matches do nothing.
 */
package ota;

import app.task.CallbackRunnable;

import visionota.VisionOtaRequest;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.translation2.CommandResultCallback;

import android.os.SystemClock;

import app.avi.util.CommonHelpers;
import app.db.dao.TranscriptionApi;
import app.live.VersionedLiveData;
import app.media2.OwnerHolder;
import app.net3.IpAddressUtil;
import app.p2p.SessionHolder;
import app.prefs2.PrefsHolder;
import app.log.AppLog;
import app.glasses.command.CommandSender;
import app.ble.queue.CommandPriority;
import device.firmware.ConfigRecord;
import glasses.callbacks.CallbackHandler;
import storage.KeyValueStore;
import packet.PacketBuilder;

import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.protos.OTAPackageInfo;

import java.io.File;
import java.util.Locale;

public final class VisionOtaAddressRequester implements CRPAiButtonModeCallback {
    public final Object host;
    public boolean pending;
    public int generation;
    public Object state;
    public Object otaTarget;
    public long sessionId;
    public Object modeSubject;

    /**
     * OTA role: the holder's owner must be an OtaManager, because cancel and retries cast through
     * it to reach the main handler; the CallbackHandler is not kept.
     */
    public VisionOtaAddressRequester(OwnerHolder ownerHolder, CallbackHandler callbackHandler) {
        this.host = ownerHolder;
    }

    /**
     * Button role: host publishes the mode, modeSubject publishes the full record, and state
     * starts as an empty record.
     */
    public VisionOtaAddressRequester() {
        this.host = new VersionedLiveData();
        this.modeSubject = new VersionedLiveData();
        this.state = new ConfigRecord(0, 0L, false, "");
        this.otaTarget = "";
    }

    /**
     * Example: " aa:bb-cc " loses its separators, is trimmed and upper-cased, and gives "AABBCC";
     * null gives "".
     */
    public static String normalizeAddress(String address) {
        return address == null ? "" : address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
    }

    /**
     * A generation other than the armed one is ignored, so cancelling an old task cannot tear down
     * a newer arm.
     */
    public synchronized void cancel(int gen) {
        if (this.generation != gen) return;
        this.pending = false;
        CallbackRunnable pendingRunnable = (CallbackRunnable) this.modeSubject;
        if (pendingRunnable != null) {
            ((OtaManager) ((OwnerHolder) this.host).owner).mainHandler.removeCallbacks(pendingRunnable);
            this.modeSubject = null;
        }
        this.state = null;
        this.otaTarget = null;
    }

    public synchronized void onModeChanged(int generation, int mode, String address, long sessionId) {
        // The callback is applied only while it matches the pending query and the BLE manager
        // still accepts its session and address.
        if (!this.isCurrent(generation, sessionId, address) || !BleSessionHolder.manager.isSessionValid(sessionId, address)) {
            AppLog.logInfoDefault("Ignore stale AI button callback, generation=" + generation + ", address=" + address + ", sessionId=" + sessionId);
            return;
        }
        // Clearing pending makes any later callback for the same query fail isCurrent.
        this.pending = false;
        this.state = new ConfigRecord(mode, sessionId, true, normalizeAddress(address));
        DeviceCache.cacheDeviceAddress(address);
        KeyValueStore store = PrefsHolder.prefs;
        // Capability is stored as 1, and the mode is stored next to it.
        store.putInt(1, "device_custom_ai_key_capability");
        store.putInt(mode, "setting_custom_ai_key");
        AppLog.logInfoDefault("CRPCallback, queryAiButtonMode onChanged mode = " + mode);
        ((VersionedLiveData) this.host).setValue(mode);
        ((VersionedLiveData) this.modeSubject).setValue((ConfigRecord) this.state);
    }

    public boolean isCurrent(int gen, long sessionId, String address) {
        // The stored target is compared with the normalized address, so the check passes only when
        // the target was stored in normalized form.
        return gen > 0 && this.pending && gen == this.generation && sessionId == this.sessionId && ((String) this.otaTarget).equals(normalizeAddress(address));
    }

    /**
     * Runs once right after arming and again from each posted retry; it starts the server, then
     * either schedules another attempt, fails the task or queues the URL packet.
     */
    public void tryStartOta(int currentGeneration) {
        VisionOtaRequest visionOtaRequest;
        TranscriptionApi transcriptionApi;
        synchronized (this) {
            if (!this.pending || this.generation != currentGeneration || (visionOtaRequest = (VisionOtaRequest) this.state) == null)
                return;
            // The retry that led here has fired, so there is nothing left to remove.
            this.modeSubject = null;
        }
        OtaManager otaManager = visionOtaRequest.owner;
        int generation = visionOtaRequest.generation;
        File file = visionOtaRequest.file;
        LocalAddressResult start;
        // The server is started only while the manager still runs this task; otherwise start stays
        // null and is treated as a failed start.
        synchronized (otaManager) {
            if (otaManager.active && generation == otaManager.generation) {
                start = IpAddressUtil.lock.startServer(file);
            } else {
                start = null;
            }
        }
        LocalAddressResult result = start == null ? new LocalAddressResult(null, 3, 0, false) : null;
        if (result == null) {
            StringBuilder append = new StringBuilder("vision OTA HTTP start attempt: generation=").append(visionOtaRequest.generation).append(", status=");
            int status = start.status;
            // Status 1 is STARTED, 2 is ADDRESS_NOT_READY and 3 is FAILED; any other value is
            // logged as "null" and handled as 3.
            String statusName = status != 1 ? status != 2 ? status != 3 ? "null" : "FAILED" : "ADDRESS_NOT_READY" : "STARTED";
            CommonHelpers.logVerbose(append.append(statusName).toString());
            int status2 = start.status;
            if (status2 == 1) {
                result = new LocalAddressResult(start.address, 1, start.p2pGeneration, start.p2pActive);
            } else {
                result = status2 == 2 ? new LocalAddressResult(null, 2, 0, false)
                        : new LocalAddressResult(null, 3, 0, false);
            }
        }
        String address = null;
        int peerGeneration = 0;
        boolean setValue = false;
        boolean active = false;
        boolean timeout = true;
        synchronized (this) {
            // Re-checked because the arm may have been cancelled or replaced while the server was
            // starting.
            if (!this.pending || this.generation != currentGeneration) {
                return;
            }
            int status3 = result.status;
            if (status3 != 1) {
                // Retry at most every 200 ms until the address is ready or 5 s have passed
                if (status3 != 3 && SystemClock.elapsedRealtime() - this.sessionId < 5000L) {
                    long delay = Math.min(200L, Math.max(0L, 5000L - (SystemClock.elapsedRealtime() - this.sessionId)));
                    CallbackRunnable runnable = new CallbackRunnable(currentGeneration, 3, this);
                    // Kept so that cancel or a new arm can remove the retry before it runs.
                    this.modeSubject = runnable;
                    ((OtaManager) ((OwnerHolder) this.host).owner).mainHandler.postDelayed(runnable, delay);
                    return;
                }
                // Both a failed start and an expired wait end here; timeout stays true, so the
                // task is failed below.
                this.pending = false;
                transcriptionApi = (TranscriptionApi) this.otaTarget;
                this.state = null;
                this.otaTarget = null;
                this.modeSubject = null;
            } else {
                this.pending = false;
                address = result.address;
                peerGeneration = result.p2pGeneration;
                active = result.p2pActive;
                transcriptionApi = (TranscriptionApi) this.otaTarget;
                this.state = null;
                this.otaTarget = null;
                this.modeSubject = null;
                timeout = false;
                setValue = true;
            }
        }
        // A null target means nothing is left to report to.
        if (transcriptionApi == null) {
            return;
        }
        if (setValue) {
            // Checked again here because the lock was released; the manager's own lock is then
            // taken for the final decision.
            if (!OtaManager.isCurrentGeneration((OtaManager) transcriptionApi.secondary, currentGeneration)) {
                CommonHelpers.logVerbose("Ignore stale vision OTA URL: generation=" + currentGeneration);
                return;
            }
            CommonHelpers.logVerbose("vision OTA URL ready: generation=" + currentGeneration + ", otaUrl=" + address);
            OtaManager otaManager2 = (OtaManager) transcriptionApi.secondary;
            File file2 = (File) transcriptionApi.primary;
            synchronized (otaManager2) {
                if (!otaManager2.active || currentGeneration != otaManager2.generation) {
                    return;
                }
                // A URL not bound to P2P is always accepted, while a bound URL is accepted only
                // while its P2P generation is still active.
                if (!active || SessionHolder.SESSION.isActiveGeneration(peerGeneration)) {
                    otaManager2.activeP2pGeneration = active ? peerGeneration : 0;
                    otaManager2.urlReady = true;
                    OTAPackageInfo packageInfo = OTAPackageInfo.newBuilder()
                            .setType(OTAPackageInfo.PackageType.TypeFirmware1)
                            .setPath(address)
                            .setSize((int) file2.length())
                            .setCrc(0)
                            .build();
                    // The package info is sent with a CRC of 0, and its size comes from an int
                    // cast of the file length.
                    byte[] packet = PacketBuilder.build(4, 5, packageInfo.toByteArray());
                    // The command callback carries the generation, so its result can be matched to
                    // this task.
                    CommandSender.getInstance().enqueueWithCallback(packet, CommandPriority.HIGH, new CommandResultCallback(currentGeneration, 2, otaManager2));
                    return;
                } else {
                    CommonHelpers.logDebug("Reject stale vision OTA URL: taskGeneration=" + currentGeneration + ", p2pGeneration=" + peerGeneration);
                    IpAddressUtil.lock.stopServer();
                    // Runs under the manager's monitor; Java monitors are reentrant, so
                    // finishTask's own synchronized does not block here.
                    otaManager2.failTask(currentGeneration);
                }
                return;
            }
        }
        if (timeout) {
            OtaManager otaManager3 = (OtaManager) transcriptionApi.secondary;
            // The failure is reported only if the task is still current, so a cancelled or
            // replaced task gets no error.
            if (OtaManager.isCurrentGeneration(otaManager3, currentGeneration)) {
                CommonHelpers.logError("vision OTA local address unavailable: generation=" + currentGeneration + ", timeoutMs=5000");
                otaManager3.failTask(currentGeneration);
            }
        }
    }

    /**
     * The fields are snapshotted under the lock and the stored target is passed as the address, so
     * the callback counts only for the query that is pending at that moment.
     */
    @Override
    public void onAiButtonMode(int mode) {
        int generation;
        String target;
        long sessionId;
        synchronized (this) {
            generation = this.generation;
            target = (String) this.otaTarget;
            sessionId = this.sessionId;
        }
        this.onModeChanged(generation, mode, target, sessionId);
    }
}
