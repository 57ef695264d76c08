/*
 * Serializes access to one BluetoothGatt: at most one write or read session runs at a time, and
 * only the current write owner, or anyone while none is set, may start a write. A write sends its
 * payload in chunks through writeNextChunk, advancing the session offset and rolling it back when
 * a chunk is refused. A separate response-owner slot is shared between legacy and new-runtime
 * modes, with a cooldown after release. Session results are built as PendingState under the object
 * lock and dispatched only after it is released.
 */
package app.binding2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.BooleanSupplier;

import app.avi.util.CommonHelpers;
import app.command.Command;
import app.mainhandler.MainThread;
import app.recording.playback.PendingState;
import app.util4.ImageBackupUtils;
import app.bluetooth.state.BondSession;
import gate.BleSendGate;
import app.bridge2.VideoNormalizer;
import app.web.ObjectWrapper;

public final class GattWriteArbiter {
  /**
   * While this or readSession is set, submitWrite refuses new work.
   */
  public ArbiterToken writeSession;
  public BondSession readSession;
  public ArbiterToken pendingWriteSession;
  /**
   * submitWrite takes and clears this after the first chunk, preferring it over the chunk's own
   * result.
   */
  public PendingState pendingCompletion;
  /**
   * Ids start at 0 because the field starts at 0; -1 is used elsewhere as no session.
   */
  public long writeSessionCounter;

  public WriteOwner owner;
  public BluetoothGatt gatt;

  public RuntimeMode responseOwner;
  public Object responseOwnerToken;
  public Object pendingNewRuntimeOwner;
  /**
   * Wall-clock millis before which no new response owner is granted.
   */
  public long ownerCooldownUntil;

  /**
   * Called after the session is detached and outside the lock, so the callback runs without
   * holding the arbiter monitor.
   */
  public static void dispatchReadResult(PendingState result) {
    if (result == null) {
      return;
    }
    VideoNormalizer callback = (VideoNormalizer) result.payload;
    if (result.pending) {
      callback.onDone(result.requestId);
    } else {
      callback.onChunk(result.count, result.requestId);
    }
  }

  public static void dispatchWriteResult(PendingState result) {
    if (result == null) {
      return;
    }
    ResultCallback callback = (ResultCallback) result.payload;
    if (result.pending) {
      callback.onComplete(result.requestId);
    } else {
      callback.onError(result.count, result.requestId);
    }
  }

  public final synchronized boolean isOwnerOrFree(Object requester) {
    return owner == null || owner == requester;
  }

  /**
   * Only the write session with this id is cancelled; an older id is ignored. The flag stops later
   * chunks, the callback gets -6 after unlocking, and reason only feeds the log.
   */
  public final void cancelWrite(int reason, long sessionId) {
    PendingState result;
    synchronized (this) {
      ArbiterToken session = writeSession;
      if (session == null || session.id != sessionId) {
        return;
      }
      session.cancelled = true;
      result = detachWriteSession(-6, false);
    }
    dispatchWriteResult(result);
    CommonHelpers.logVerbose(
        "ble write cancelled: session="
            + sessionId
            + ", reason="
            + (reason == 1 ? "TIMEOUT" : reason == 2 ? "DISCONNECT" : reason == 3 ? "MANUAL" : "null"));
  }

  /**
   * Marks both sessions dead so queued chunk or read work sees it, fails both with -6 outside the
   * lock, and clears gatt, owners and cooldown.
   */
  public final void reset() {
    PendingState writeResult;
    PendingState readResult;
    synchronized (this) {
      ArbiterToken currentWrite = writeSession;
      if (currentWrite != null) {
        currentWrite.cancelled = true;
      }
      BondSession currentRead = readSession;
      if (currentRead != null) {
        currentRead.cleared = true;
      }
      writeResult = detachWriteSession(-6, false);
      readResult = detachReadSession(-6, false);
      gatt = null;
      owner = null;
      responseOwner = RuntimeMode.NONE;
      responseOwnerToken = null;
      pendingNewRuntimeOwner = null;
      ownerCooldownUntil = 0L;
    }
    dispatchWriteResult(writeResult);
    dispatchReadResult(readResult);
  }

  /**
   * Not synchronized; every caller shown holds the arbiter lock. A null return means nothing to
   * dispatch.
   */
  public final PendingState detachReadSession(int errorCode, boolean success) {
    BondSession session = readSession;
    readSession = null;
    if (session == null) {
      return null;
    }
    return new PendingState(
        (VideoNormalizer) session.result, session.sessionId, success, errorCode);
  }

  public final PendingState detachWriteSession(int errorCode, boolean success) {
    ArbiterToken session = writeSession;
    writeSession = null;
    if (session == null) {
      return null;
    }
    return new PendingState(
        (ResultCallback) session.callback, session.id, success, errorCode);
  }

  public synchronized long getCurrentReadSessionId() {
    BondSession session = readSession;
    return session == null ? -1L : session.sessionId;
  }

  public synchronized long getCurrentSessionId() {
    ArbiterToken session = writeSession;
    return session == null ? -1L : session.id;
  }

  public synchronized RuntimeMode getMyCommandResponseOwner() {
    return responseOwner;
  }

  /**
   * Example: released at time T, the slot stays closed until T plus 2000 ms; Math.max keeps any
   * later cooldown already set.
   */
  public final synchronized void releaseOwnerWithCooldown(RuntimeMode mode, Object owner) {
    if (mode == RuntimeMode.NEW_RUNTIME && pendingNewRuntimeOwner == owner) {
      pendingNewRuntimeOwner = null;
    }
    if (responseOwner != mode || responseOwnerToken != owner) {
      return;
    }
    responseOwner = RuntimeMode.NONE;
    responseOwnerToken = null;
    ownerCooldownUntil = Math.max(ownerCooldownUntil, System.currentTimeMillis() + Math.max(0L, 2_000L));
  }

  /**
   * Same release as above but without starting a cooldown.
   */
  public final synchronized void releaseOwner(RuntimeMode mode, Object owner) {
    if (mode == RuntimeMode.NEW_RUNTIME && pendingNewRuntimeOwner == owner) {
      pendingNewRuntimeOwner = null;
    }
    if (responseOwner != mode || responseOwnerToken != owner) {
      return;
    }
    responseOwner = RuntimeMode.NONE;
    responseOwnerToken = null;
  }

  public final synchronized boolean tryAcquireResponseOwner(RuntimeMode mode, Object owner) {
    if (mode == RuntimeMode.NONE) {
      return false;
    }
    // The current holder re-acquiring in the same mode succeeds at once.
    if (responseOwnerToken == owner && responseOwner == mode) {
      return true;
    }
    // For a Command, the write-owner check uses the owner of its log storage request, so it cannot
    // take the slot while another write owner holds the arbiter.
    Object commandBusiness = owner instanceof Command && ((Command) owner).getResponseHandler() != null
        ? ((LogStorageRequest) ((Command) owner).getResponseHandler()).getOwner()
        : null;
    if (!isOwnerOrFree(commandBusiness)) {
      return false;
    }
    // A legacy request never jumps ahead of a new-runtime owner already waiting.
    if (mode == RuntimeMode.LEGACY && pendingNewRuntimeOwner != null) {
      return false;
    }
    if (responseOwnerToken != null || System.currentTimeMillis() < ownerCooldownUntil) {
      // Remember the waiting new-runtime owner so legacy owners cannot take over meanwhile.
      if (mode == RuntimeMode.NEW_RUNTIME) {
        pendingNewRuntimeOwner = owner;
      }
      return false;
    }
    responseOwner = mode;
    responseOwnerToken = owner;
    if (mode == RuntimeMode.NEW_RUNTIME && pendingNewRuntimeOwner == owner) {
      pendingNewRuntimeOwner = null;
    }
    return true;
  }

  public final WriteResult submitWrite(
      BleWriteRequest command, ResultCallback callback) {
    WriteResult result;
    PendingState pending;
    synchronized (this) {
      // Code 2 means busy or not the owner; 3 means no gatt, characteristic or payload, or a
      // failed first chunk; 1 means accepted with the new session id.
      if (!isOwnerOrFree(command.getOperationOwner())) {
        return new WriteResult(2, -1L);
      }
      if (writeSession != null || readSession != null) {
        return new WriteResult(2, -1L);
      }
      if (gatt == null
          || command.getCharacteristic() == null
          || ImageBackupUtils.isNullOrEmpty(command.getPayload())) {
        return new WriteResult(3, -1L);
      }
      long sessionId = writeSessionCounter;
      writeSessionCounter = 1L + sessionId;
      ArbiterToken session = new ArbiterToken();
      session.id = sessionId;
      session.command = command;
      session.callback = callback;
      writeSession = session;
      pendingWriteSession = session;
      // The first chunk is sent without retry, so a refused first chunk fails the submit
      // synchronously and clears writeSession.
      ObjectWrapper next = writeNextChunk(session, false);
      if (!next.getFlag()) {
        if (writeSession == session) {
          writeSession = null;
        }
        result = new WriteResult(3, -1L);
      } else {
        result = new WriteResult(1, sessionId);
      }
      pendingWriteSession = null;
      pending = pendingCompletion;
      pendingCompletion = null;
      PendingState chunkResult = (PendingState) next.getTarget();
      if (chunkResult != null && pending == null) {
        pending = chunkResult;
      }
    }
    dispatchWriteResult(pending);
    return result;
  }

  public final ObjectWrapper writeNextChunk(ArbiterToken session,
      boolean scheduleRetry) {
    // A stale or cancelled session sends nothing.
    if (writeSession != session || session.cancelled) {
      return new ObjectWrapper(false, null);
    }
    BleWriteRequest command = (BleWriteRequest) session.command;
    byte[] payload = command.getPayload();
    // Example: a 50-byte payload with packet size 20 goes out as 20, 20 and 10 bytes; the next
    // call finds nothing left and detaches with success and code 0. A packet size of 0 or less
    // sends the whole rest at once.
    int remaining = payload.length - session.offset;
    if (remaining <= 0) {
      return new ObjectWrapper(
          true, detachWriteSession(0, true));
    }
    if (command.getPacketSize() > 0) {
      remaining = Math.min(command.getPacketSize(), remaining);
    }
    byte[] chunk = new byte[remaining];
    int start = session.offset;
    System.arraycopy(payload, start, chunk, 0, remaining);
    BluetoothGattCharacteristic characteristic = command.getCharacteristic();
    characteristic.setWriteType(command.getWriteType());
    characteristic.setValue(chunk);
    BluetoothGatt currentGatt = gatt;
    // On the retry path a missing gatt fails the session with -2; the first-chunk path only
    // reports failure and lets submitWrite clear it.
    if (currentGatt == null) {
      return scheduleRetry
          ? new ObjectWrapper(
              false, detachWriteSession(-2, false))
          : new ObjectWrapper(false, null);
    }
    // The offset moves before submitting, so the rollback below checks it still equals start plus
    // remaining before undoing it.
    session.offset += remaining;
    CommonHelpers.logInfo("arbiter write: " + ImageBackupUtils.bytesToHex(chunk));
    long sessionId = session.id;
    // The start trace is logged only for the chunk at offset 0.
    if (start == 0 && command.getTrace() != null) {
      command.getTrace().log("command_write_start", "SUBMITTING, writeId=" + sessionId);
    }
    CharacteristicWriteTask writeTask = new CharacteristicWriteTask(this, currentGatt, characteristic);
    BooleanSupplier cancelCheck = command.condition;
    boolean submitted;
    // A condition returning false counts as a refused submit; with a marker the write goes through
    // the BleSendGate instead of running directly.
    if (cancelCheck == null || cancelCheck.getAsBoolean()) {
      OperationMarker marker = command.marker;
      submitted = marker == null
          ? writeTask.getAsBoolean()
          : ((BleSendGate) marker).submit(writeTask);
    } else {
      submitted = false;
    }
    if (!submitted && command.getTrace() != null) {
      command.getTrace().log("command_write_result", "SUBMIT_REJECTED, writeId=" + sessionId);
    }
    CommonHelpers.logInfo("arbiter write success: " + submitted);
    if (submitted) {
      return new ObjectWrapper(true, null);
    }
    // Rolls back only if nothing moved the session on meanwhile; otherwise the chunk is treated as
    // handled and true is returned.
    if (writeSession == session
        && !session.cancelled
        && session.offset == start + remaining) {
      // Roll back the offset so the rejected chunk is sent again.
      session.offset = start;
      if (scheduleRetry) {
        // The retry is posted to the main thread with no delay rather than run inline.
        MainThread.postDelayed(
            new CallbackDispatchTask(13, this, session, false),
            0L);
      }
      return new ObjectWrapper(false, null);
    }
    return new ObjectWrapper(true, null);
  }

}
