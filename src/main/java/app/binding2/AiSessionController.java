/*
 * Tracks one AI session per connection generation through an idle, audio, vision, ending and ended
 * state machine, and pushes matching AI status commands to the glasses. Playback and
 * speech-recognition callbacks take a generation and sequence snapshot, check it against the
 * connection outside the lock, then check it again under stateLock before changing state, so work
 * from a replaced session drops out. Each session start bumps sessionSequence and resets the flow
 * counters. Session ends emit a tracked flow-end status, and acknowledgeFlowEnd clears that
 * pending end when its reply arrives or when no generation is active.
 */
package app.binding2;

import com.dravelio.glasses.conn.protocol.bk.payload.BkAiStatusPayload;
import com.dravelio.glasses.conn.protos.FlowStatus;

import app.avi.util.CommonHelpers;
import app.command.Command;
import app.command.CommandId;
import app.command.CommandMapper;
import app.command.DeviceSession;
import app.task.PlaybackCallback;
import flow.FlowEndCallback;

public final class AiSessionController implements PlaybackCallback {
  private static final long PLAYBACK_DRAIN_DELAY_MS = 500L;

  /**
   * Each method here that sets ENDING overwrites it within the same locked block, so readers
   * holding stateLock do not see it from these paths.
   */
  private static final int STATE_IDLE = 1;
  private static final int STATE_ACTIVE_AUDIO = 2;
  private static final int STATE_ACTIVE_VISION = 3;
  private static final int STATE_ENDING = 4;
  private static final int STATE_ENDED = 5;

  /**
   * Guards state, sessionSequence, epoch and the flow-end fields; emitFlowStatus releases it
   * before taking the connection's own monitor.
   */
  public final Object stateLock = new Object();
  public final LogStorageCommands commands;
  /**
   * -1 means no session; it is read without the lock for quick rejection and compared again under
   * stateLock, because it can change between the two reads.
   */
  public volatile int sessionGeneration = -1;
  /**
   * Incremented on every start or reset; together with the generation it tells a callback whether
   * the session it captured is still current.
   */
  public long sessionSequence;
  /**
   * Set when onPlaybackStopped ends a session so a repeated stop returns early; each new start
   * clears it.
   */
  public volatile boolean pendingStop;
  public int state = STATE_IDLE;
  /**
   * Bumped by every resetFlowCounters and by each FlowStatusStart, and carried with each emitted
   * status.
   */
  public long epoch;
  /**
   * resetFlowCounters leaves this counter alone, so each tracked emit gets a larger number than
   * earlier ones.
   */
  public long flowEndSequence;
  /**
   * Epoch and number of the flow end still awaiting a reply, both -1 when none.
   */
  public long pendingEndTime = -1L;
  public long pendingEndSequence = -1L;
  /**
   * Epoch of the last flow end acknowledged with ack true.
   */
  public long ackedTime = -1L;
  public boolean reconnectPending;

  public AiSessionController(BleConnection connection) {
    this.commands = new LogStorageCommands(connection);
  }

  /**
   * A new sequence makes in-flight callbacks of the old session fail their isCurrentSession
   * checks; the status push runs after the lock is released.
   */
  public final void resetSession() {
    synchronized (stateLock) {
      sessionGeneration = -1;
      sessionSequence++;
      pendingStop = false;
      resetFlowCounters();
      reconnectPending = false;
      state = STATE_IDLE;
    }
    commands.pushAiStatus();
  }

  @Override
  public final void onAudioState(boolean isOpen) {
    if (!isGenerationValid(sessionGeneration)) {
      return;
    }
    BkCommandSender commandDispatcher = commands.connection.getCommandDispatcher();
    commandDispatcher.sendCommand(CommandId.SET_AI_REPLY_MODE, isOpen, new DownloadEvent(0), null);
  }

  @Override
  public final void onPlaybackIdle() {
    int generation = sessionGeneration;
    if (!isGenerationValid(generation)) {
      return;
    }
    boolean started = false;
    synchronized (stateLock) {
      if (sessionGeneration != generation) {
        return;
      }
      // Any state other than ACTIVE_AUDIO, including ENDED or an already active vision session,
      // starts a fresh vision session with a new sequence.
      if (state != STATE_ACTIVE_AUDIO) {
        sessionSequence++;
        state = STATE_ACTIVE_VISION;
        pendingStop = false;
        resetFlowCounters();
        reconnectPending = false;
        started = true;
      }
    }
    if (started) {
      commands.pushAiStatus();
    }
    CommonHelpers.logVerbose(
        "bk ai vision session started: generation=" + generation);
  }

  @Override
  public long getPlaybackDrainDelayMs() {
    return PLAYBACK_DRAIN_DELAY_MS;
  }

  @Override
  public final boolean hasPendingPlayback() {
    int generation;
    boolean visionPlayback;
    synchronized (stateLock) {
      // Vision playback counts as pending on its own; audio also needs the connection to report an
      // audio session for that generation, checked after the lock is released.
      if (state != STATE_ACTIVE_AUDIO && state != STATE_ACTIVE_VISION) {
        return false;
      }
      generation = sessionGeneration;
      visionPlayback = state == STATE_ACTIVE_VISION;
    }
    return isGenerationValid(generation)
        && (visionPlayback || commands.connection.isAudioSessionActive(generation));
  }

  @Override
  public final void onPlaybackStopped() {
    int generation;
    long sequence;
    long flowEpoch;
    boolean shouldAbortTranslation;
    synchronized (stateLock) {
      if (state != STATE_ACTIVE_AUDIO && state != STATE_ACTIVE_VISION || pendingStop) {
        return;
      }
      boolean activeVision = state == STATE_ACTIVE_VISION;
      pendingStop = true;
      state = STATE_ENDING;
      generation = sessionGeneration;
      sequence = sessionSequence;
      flowEpoch = epoch;
      // Vision sessions return straight to IDLE and audio sessions go to ENDED; only audio needs
      // its translation aborted.
      state = activeVision ? STATE_IDLE : STATE_ENDED;
      shouldAbortTranslation = !activeVision;
    }
    // The state change above stays in place even if this check fails; only the end status is
    // skipped.
    if (!isGenerationValid(generation) || !isCurrentSession(generation, sequence)) {
      return;
    }
    emitFlowStatus(BkAiStatusPayload.createEndNoNetwork(), generation, sequence,
        flowEpoch, null, true);
    // Checked again after the emit because another thread can start a new session meanwhile; a
    // stop passes 4 and normal completion passes 3.
    if (shouldAbortTranslation && isCurrentSession(generation, sequence)
        && commands.connection.isAudioSessionActive(generation)) {
      commands.connection.resetTranslation(4);
    }
  }

  @Override
  public final void onPlaybackDone() {
    int generation;
    long sequence;
    long flowEpoch;
    boolean shouldAbortTranslation;
    synchronized (stateLock) {
      // The second locked block below confirms that no reset or new start ran while
      // isGenerationValid queried the connection unlocked.
      if (state != STATE_ACTIVE_AUDIO && state != STATE_ACTIVE_VISION) {
        return;
      }
      generation = sessionGeneration;
      sequence = sessionSequence;
      flowEpoch = epoch;
      shouldAbortTranslation = state != STATE_ACTIVE_VISION;
    }
    if (!isGenerationValid(generation) || !isCurrentSession(generation, sequence)) {
      return;
    }
    synchronized (stateLock) {
      if (sessionGeneration != generation || sessionSequence != sequence
          || (state != STATE_ACTIVE_AUDIO && state != STATE_ACTIVE_VISION)) {
        return;
      }
      state = STATE_ENDING;
      // Same end transition as onPlaybackStopped, but pendingStop is neither checked nor set.
      state = shouldAbortTranslation ? STATE_ENDED : STATE_IDLE;
    }
    if (!isCurrentSession(generation, sequence)) {
      return;
    }
    emitFlowStatus(BkAiStatusPayload.createEnd(), generation, sequence, flowEpoch,
        null, true);
    if (shouldAbortTranslation && isCurrentSession(generation, sequence)
        && commands.connection.isAudioSessionActive(generation)) {
      BleConnection connection = commands.connection;
      connection.resetTranslation(3);
    }
  }

  @Override
  public final void setAsrIdleReason(FlowStatus.FlowStatusType flowStatusType) {
    BkAiStatusPayload statusPayload;
    // Interrupt and Complete both map to pause; any other type returns before any state is
    // touched.
    if (flowStatusType == FlowStatus.FlowStatusType.FlowStatusStart) {
      statusPayload = BkAiStatusPayload.createStart();
    } else if (flowStatusType == FlowStatus.FlowStatusType.FlowStatusInterrupt) {
      statusPayload = BkAiStatusPayload.createPause();
    } else if (flowStatusType == FlowStatus.FlowStatusType.FlowStatusComplete) {
      statusPayload = BkAiStatusPayload.createPause();
    } else {
      return;
    }
    int generation = sessionGeneration;
    if (!isGenerationValid(generation)) {
      return;
    }
    long sequence;
    long flowEpoch;
    int previousState;
    boolean transition;
    synchronized (stateLock) {
      previousState = state;
      // Only a Start arriving while IDLE opens a session, and always as vision.
      transition = sessionGeneration == generation && previousState == STATE_IDLE
          && flowStatusType == FlowStatus.FlowStatusType.FlowStatusStart;
      if (transition) {
        sessionSequence++;
        state = STATE_ACTIVE_VISION;
        pendingStop = false;
        resetFlowCounters();
        reconnectPending = false;
        CommonHelpers.logVerbose(
            "bk ai session state: IDLE->ACTIVE_VISION, generation=" + generation);
      } else if (previousState != STATE_ACTIVE_AUDIO && previousState != STATE_ACTIVE_VISION) {
        if (previousState == STATE_ENDED) {
          CommonHelpers.logVerbose(
              "bk ai late state ignored: type=" + flowStatusType + ", state=ENDED");
        }
        return;
      }
      // Reached for an active state whose generation changed after the unlocked read.
      if (sessionGeneration != generation) {
        String stateText = state == STATE_IDLE ? "IDLE"
            : state == STATE_ACTIVE_AUDIO ? "ACTIVE_AUDIO"
            : state == STATE_ACTIVE_VISION ? "ACTIVE_VISION"
            : state == STATE_ENDING ? "ENDING"
            : state == STATE_ENDED ? "ENDED" : "null";
        CommonHelpers.logVerbose("bk ai late state ignored: type=" + flowStatusType
            + ", state=" + stateText);
        return;
      }
      // A Start that just opened a session bumps epoch twice: for example, 5 becomes 6 in
      // resetFlowCounters and 7 here.
      if (flowStatusType == FlowStatus.FlowStatusType.FlowStatusStart) {
        epoch++;
      }
      // A Complete in vision mode ends the session once its status has been sent.
      transition = state == STATE_ACTIVE_VISION
          && flowStatusType == FlowStatus.FlowStatusType.FlowStatusComplete;
      sequence = sessionSequence;
      flowEpoch = epoch;
    }
    // previousState can only be IDLE here through the transition above, so this announces the new
    // session.
    if (previousState == STATE_IDLE) {
      commands.pushAiStatus();
    }
    emitFlowStatus(statusPayload, generation, sequence, flowEpoch, null,
        flowStatusType == FlowStatus.FlowStatusType.FlowStatusComplete);
    if (transition) {
      synchronized (stateLock) {
        // Skips the return to IDLE if a newer session or another state change happened during the
        // emit.
        if (sessionGeneration == generation
            && sessionSequence == sequence
            && state == STATE_ACTIVE_VISION) {
          state = STATE_IDLE;
        }
      }
    }
  }

  /**
   * Clears the pending end only when generation, sequence and flow-end number all match, so a late
   * reply for an older end cannot clear a newer one; ack true also records the flow epoch.
   */
  public final void acknowledgeFlowEnd(long sequence, long flowEpoch, long flowEndSeq,
      int generation, boolean ack) {
    // Untracked emits pass -1 and have nothing to clear.
    if (flowEndSeq < 0L) {
      return;
    }
    synchronized (stateLock) {
      if (sessionGeneration != generation || sessionSequence != sequence
          || pendingEndSequence != flowEndSeq) {
        return;
      }
      pendingEndTime = -1L;
      pendingEndSequence = -1L;
      if (ack) {
        ackedTime = flowEpoch;
      }
    }
  }

  /**
   * Takes no lock itself; each caller here invokes it while holding stateLock.
   */
  public final void resetFlowCounters() {
    epoch++;
    pendingEndTime = -1L;
    pendingEndSequence = -1L;
    ackedTime = -1L;
  }

  /**
   * With trackFlowEnd, it first assigns the next flow-end number and marks it pending, dropping
   * the status if the session has gone stale.
   */
  public final void emitFlowStatus(BkAiStatusPayload status, int generation,
      long sequence, long flowEpoch, String reason, boolean trackFlowEnd) {
    long currentFlowEndSequence = -1L;
    if (trackFlowEnd) {
      synchronized (stateLock) {
        if (sessionGeneration != generation || sessionSequence != sequence) {
          CommonHelpers.logVerbose(
              "bk ai flow end status skipped: stale, source="
                  + reason + ", generation=" + generation);
          return;
        }
        // For example, a flowEndSequence of 7 gives this emit number 8, which is also handed to
        // the EventTask.
        currentFlowEndSequence = flowEndSequence + 1L;
        flowEndSequence = currentFlowEndSequence;
        pendingEndTime = flowEpoch;
        pendingEndSequence = currentFlowEndSequence;
      }
    }
    FlowEndCallback responseHandler = new FlowEndCallback();
    responseHandler.owner = this;
    responseHandler.generation = generation;
    responseHandler.sequence = sequence;
    EventTask eventTask = new EventTask(this, generation,
        sequence, flowEpoch, currentFlowEndSequence, reason);
    BleConnection connection = commands.connection;
    // Holding the connection monitor keeps the BK and generation check together with the enqueue.
    synchronized (connection) {
      // Only the currently active BK generation may push AI status.
      if (connection.isBkSession() && connection.isActiveGeneration(generation)) {
        BleConnection target = connection;
        DeviceSession session = target.getSession();
        CommandMapper mapper = session == null ? null : session.getMapper();
        Command command = mapper == null
            ? null
            : mapper.createCommand(CommandId.PUSH_AI_STATUS, status, eventTask);
        // A missing session or mapper, or a command the mapper does not create, fails the event
        // task instead of sending.
        if (command == null) {
          BkCommandSender.failUnsupported(eventTask);
        } else {
          Command request = command.withParameters(status, null).withCondition(responseHandler);
          target.getRequestQueue().enqueue(request);
        }
        return;
      }
    }
    // With no active generation, the pending end is cleared without being marked acknowledged.
    acknowledgeFlowEnd(
        sequence, flowEpoch, currentFlowEndSequence, generation, false);
    CommonHelpers.logVerbose(
        "bk ai status ignored: inactive generation=" + generation);
  }

  public final boolean isCurrentSession(int generation, long sequence) {
    synchronized (stateLock) {
      return sessionGeneration == generation && sessionSequence == sequence;
    }
  }

  /**
   * Unlocked check combining the volatile generation with the connection's own view; callers that
   * change state check again under stateLock.
   */
  public final boolean isGenerationValid(int generation) {
    return generation >= 0
        && sessionGeneration == generation
        && commands.connection.isBkSession()
        && commands.connection.isCurrentGeneration(generation);
  }


  /**
   * Enters ACTIVE_AUDIO from whatever state the session is in, then pushes status and opens reply
   * mode through onAudioState, which validates the generation again.
   */
  public final void startAudioSession(int generation) {
    if (!isGenerationValid(generation)) {
      return;
    }
    synchronized (stateLock) {
      if (sessionGeneration != generation) {
        return;
      }
      sessionSequence++;
      state = STATE_ACTIVE_AUDIO;
      pendingStop = false;
      resetFlowCounters();
      reconnectPending = false;
    }
    commands.pushAiStatus();
    onAudioState(true);
    CommonHelpers.logVerbose(
        "bk ai session state: IDLE->ACTIVE_AUDIO, generation=" + generation);
  }
}
