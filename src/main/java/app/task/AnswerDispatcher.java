package app.task;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.assistant.VoiceCommand;
import app.binding.GenerationQueue;
import app.bridge2.BridgeAdapter;
import app.callback.DispatchRunnable;
import app.callback.StopCallback;
import app.command.DeviceManager;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.db.dao.BindingResult;
import app.glasses.MainTranslateCallback;
import app.glasses.MainTranslator;
import app.glasses.command.CommandSender;
import packet.PacketBuilder;
import app.log.AppLog;
import app.memory.DaoHolder;
import app.ai.AiStartHandler;
import app.memory.MemoryHolder;
import app.memory.MemoryPromptHolder;
import app.avi.util.CommonHelpers;
import app.keepalive.AppUtils;
import gallalin.GallaLinChangeListener;
import auth.SharedHolder;
import translation.LanguageConfig;
import translation.TranslationHelper;
import translation.TranslationHelperHolder;
import vision.capture.GenerationRecord;
import vision.capture.PhotoCapture;
import vision.capture.PhotoHub;
import vision.capture.VisionHolder;
import vision.capture.VisionManager;

import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.asr.bean.ASRResultInfo;
import com.dravelio.glasses.conn.protos.FlowStatus;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.model.db.bean.AIEvent;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 根据 ASR 应答中的命令类型分发处理：视觉识别、拍照、录像、录音、退出、
 * 记忆文本/图像、翻译、导航、音乐控制和关机。
 *
 * <p>记忆提示的等待状态通过 AIManager 上的同步锁保护。
 */
public final class AnswerDispatcher {
    /**
     * A memory prompt that is neither completed nor cleared within 10 s is ended by the
     * ConnectionTimeoutTask posted in beginMemoryPrompt.
     */
    private static final long MEMORY_PROMPT_TIMEOUT_MS = 10000L;

    public final AIManager aiManager;
    public final AiManagerLink host;
    public final Handler handler;
    public final StopCallback stopTask;
    public final BridgeAdapter aiHolder;
    public ConnectionTimeoutTask timeoutTask;
    /**
     * memoryPending, pendingId and timeoutTask are read and written only while holding the
     * aiManager monitor; pendingId is -1 whenever no prompt is waiting.
     */
    public boolean memoryPending = false;
    public int pendingId = -1;
    public DispatchTask musicControlTask;

    public AnswerDispatcher(AIManager aiManager, Handler handler, BridgeAdapter aiHolder, AiManagerLink host) {
        this.aiManager = aiManager;
        this.handler = handler;
        this.aiHolder = aiHolder;
        this.host = host;
        this.stopTask = new StopCallback(this, 7);
    }

    /**
     * Starts waiting for a memory prompt result. The earlier prompt is cleared first, so at most
     * one timeout is ever posted and a newer answer replaces the older one. The nested
     * clearMemoryPrompt call takes the same monitor again, which Java monitors allow.
     */
    public final void beginMemoryPrompt(int generation) {
        synchronized (this.aiManager) {
            clearMemoryPrompt();
            this.memoryPending = true;
            this.pendingId = generation;
            this.timeoutTask = new ConnectionTimeoutTask(generation, 0, this);
            this.handler.postDelayed(this.timeoutTask, MEMORY_PROMPT_TIMEOUT_MS);
        }
    }

    /**
     * Drops any waiting prompt and its timeout. Calling it when nothing is pending is harmless.
     */
    public final void clearMemoryPrompt() {
        synchronized (this.aiManager) {
            this.memoryPending = false;
            this.pendingId = -1;
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.timeoutTask = null;
            }
        }
    }

    /**
     * Removes the delayed music command so that no more than one is queued. Does nothing when none
     * is scheduled.
     */
    public final void cancelMusicControl() {
        DispatchTask task = this.musicControlTask;
        if (task == null) {
            return;
        }
        this.handler.removeCallbacks(task);
        this.musicControlTask = null;
    }

    /**
     * Returns early when no prompt is pending, so a completion that arrives after the timeout or a
     * clear has no effect. The id is captured under the lock, but playback completion and the
     * database update run after the lock is released.
     */
    public final void onMemoryPromptComplete(String text) {
        int answerId;
        synchronized (this.aiManager) {
            if (!this.memoryPending) {
                return;
            }
            CommonHelpers.logVerbose("memory prompt complete: ".concat(text));
            this.memoryPending = false;
            answerId = this.pendingId;
            this.pendingId = -1;
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.timeoutTask = null;
            }
        }
        this.host.manager.responseController.sendCompletion();
        // -1 means no answer id was recorded for this prompt.
        if (answerId != -1) {
            DaoHolder.dao.markComplete(answerId, true);
        }
    }

    /**
     * Answers from a generation that is no longer current are dropped before anything is stored.
     * The event type is set while holding the dao monitor.
     */
    public final void handleAnswer(final int answerId, final ASRResultInfo.AnswerBean answerBean, final long generation) {
        boolean current = ((AIManager) this.aiHolder.target).isCurrentGeneration(generation);
        if (!current) {
            return;
        }
        BindingResult dao = DaoHolder.dao;
        synchronized (dao) {
            AIEvent event = dao.findEvent(answerId);
            if (event != null) {
                event.setType(2);
            }
        }

        final VoiceCommand commandType = answerBean.getCommandType();
        boolean markCallback = true;
        // The case labels follow VoiceCommand declaration order, so reordering the enum changes
        // which branch runs. Ordinal 9 reaches the default branch and only the shared tail work
        // after the switch.
        switch (commandType.ordinal()) {
            case 0: { // IMAGE_RECOGNITION
                final AIManager manager = this.host.manager;
                String command_text = answerBean.getQuery_text();
                manager.responseController.startResponse(generation);
                manager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusStart);
                // Breaking out here ends the vision flow, and the tail after the switch also skips
                // IMAGE_RECOGNITION, so nothing is stopped or marked done for it.
                if (!manager.responseController.submitResponse(generation)) {
                    break;
                }
                VisionSessionBinder visionBinder = manager.visionBinder;
                VisionManager visionManager = VisionHolder.visionManager;
                CommonHelpers.logVerbose("vision prompt: " + command_text);
                visionManager.systemPrompt = command_text;
                visionBinder.timeoutTask.count = answerId;
                CommonHelpers.logVerbose("vision take photo");
                // 确定当前设备会话
                DeviceSession session = DeviceManager.getInstance().getSession();
                boolean isMy = session != null && session.getDeviceType() == DeviceType.DEVICE_MY;
                long requestGeneration;
                boolean nothingActive;

                // 加入视觉生成队列，MY 设备会移除尚未开始的请求
                GenerationQueue generationQueue = visionManager.generationQueue;
                synchronized (generationQueue) {
                    // When the device session changes, requests queued for the old session are
                    // discarded.
                    if ((DeviceSession) generationQueue.session != session) {
                        ((ArrayDeque) generationQueue.entries).clear();
                        generationQueue.session = session;
                    }
                    // Each request gets the next counter value, so request numbers only increase
                    // within this queue.
                    requestGeneration = generationQueue.counter + 1L;
                    generationQueue.counter = requestGeneration;
                    // The new request is the current one (isCurrentGeneration); a new session's bump makes it stale.
                    generationQueue.generation = requestGeneration;
                    // For MY devices, records that are not done are dropped. If any record is
                    // still left, the new request waits; for example, one remaining done record
                    // makes nothingActive false. Other devices always get true.
                    if (isMy) {
                        Iterator generationIterator = ((ArrayDeque) generationQueue.entries).iterator();
                        while (generationIterator.hasNext()) {
                            GenerationRecord record = (GenerationRecord) generationIterator.next();
                            if (!record.done) {
                                generationIterator.remove();
                            }
                        }
                    }
                    nothingActive = (isMy && !((ArrayDeque) generationQueue.entries).isEmpty()) ? false : true;
                    ((ArrayDeque) generationQueue.entries).offerLast(new GenerationRecord(requestGeneration, nothingActive));
                }

                // Without a vision session, nothing is bound, but the photo is still taken or
                // queued as decided above.
                TaggedHolder visionSession = visionManager.visionSession;
                if (visionSession != null) {
                    VisionSessionBinder visionSessionHolder = (VisionSessionBinder) visionSession.value;
                    long sessionGeneration = ((AIManager) visionSessionHolder.aiSession.target).currentGeneration();
                    // A false result means the request is stale for the session's generation; it
                    // is only logged.
                    boolean bindResult = ((VisionSessionBinder) visionSession.value).bindVision(sessionGeneration, requestGeneration, false);
                    if (bindResult) {
                        // 启动视觉专用音频保护会话
                        AIManager sessionManager = visionSessionHolder.visionSource.manager;
                        AiAudioPipeline audioPipeline = sessionManager.audioPipeline;
                        long aiGeneration = sessionManager.currentGeneration();
                        ReentrantLock audioLock = audioPipeline.lock;
                        BridgeAdapter aiHolder2 = audioPipeline.deviceContext;
                        if (((AIManager) aiHolder2.target).tryAcquireResourceLock("photo_audio_start")) {
                            try {
                                DeviceSession activeSession = DeviceManager.getInstance().getSession();

                                // 视觉会话生命周期管理
                                VisionAudioProtection currentState = audioPipeline.protectionState;
                                // Protection for a different request ends as "replaced" regardless
                                // of the conditions below. Protection for the same request stays
                                // unless every condition holds, in which case it is restarted.
                                if (currentState != null && currentState.request != requestGeneration) {
                                    audioPipeline.endVisionProtection("replaced");
                                }
                                if (activeSession != null && activeSession.getDeviceType() == DeviceType.DEVICE_MY
                                        && ((AIManager) aiHolder2.target).isCurrentGeneration(aiGeneration)
                                        && visionManager.isCurrentGeneration(requestGeneration)
                                        && SharedHolder.instance.hasCredentials()
                                        && ((OpusManager) audioPipeline.opusContext.owner).isDecodeStream()
                                        && !(audioPipeline.needsReset || audioPipeline.initWaitDone)
                                        && !audioPipeline.decodeDisabled
                                        && audioPipeline.asrSession.isAiReady()) {
                                    audioPipeline.endVisionProtection("restarted");
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    VisionAudioProtection newState = new VisionAudioProtection(aiGeneration, requestGeneration, activeSession, elapsedRealtime);
                                    audioPipeline.protectionState = newState;
                                    newState.timeoutTask = new DispatchRunnable(5, audioPipeline, newState);
                                    // The protection's timeout task first runs 20 ms after start.
                                    audioPipeline.handler.postDelayed(newState.timeoutTask, 20L);
                                    CommonHelpers.logVerbose("MY vision audio protection started: generation=" + aiGeneration + ", request=" + requestGeneration);
                                }
                            } finally {
                                audioLock.unlock();
                            }
                        }
                    } else {
                        StringBuilder eventDetail = new StringBuilder();
                        eventDetail.append("ignore stale vision photo request: requestGeneration=");
                        eventDetail.append(requestGeneration);
                        eventDetail.append(", sessionGeneration=");
                        eventDetail.append(sessionGeneration);
                        CommonHelpers.logVerbose(eventDetail.toString());
                    }
                }

                // 没有等待中的拍照时立即拍照，否则排队
                if (nothingActive) {
                    PhotoCapture photoCtrl = PhotoHub.session;
                    CommonHelpers.logVerbose("take photo");
                    synchronized (photoCtrl) {
                        // Both flags are set under the capture monitor before runPhotoAction, so
                        // the capture begins in streaming mode.
                        photoCtrl.pending = false;
                        photoCtrl.streaming = true;
                    }
                    photoCtrl.runPhotoAction();
                } else {
                    CommonHelpers.logVerbose("vision photo queued behind capture: generation=" + requestGeneration);
                }
                break;
            }
            case 1: // 拍照
                // With completeOnPhoto set, the Complete state is sent before the picture is
                // taken.
                if (AiRuntime.controller.settings.completeOnPhoto) {
                    this.host.manager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusComplete);
                }
                CommonHelpers.logVerbose("takePicture");
                MusicControl.sender.onStart();
                speakAnswer(answerId, answerBean);
                break;
            case 2: // VIDEO
                CommonHelpers.logVerbose("takeVideo");
                MusicControl.sender.onFinish();
                speakAnswer(answerId, answerBean);
                break;
            case 3: // RECORDING
                CommonHelpers.logVerbose("startRecording");
                MusicControl.sender.onStop();
                speakAnswer(answerId, answerBean);
                break;
            case 4: // EXIT
                this.host.manager.exit();
                speakAnswer(answerId, answerBean);
                break;
            case 5: { // MEMORY_TEXT
                // Any current playback is cancelled before memory text handling begins.
                this.host.manager.responseController.stopResponsePlaybackOnly("memory text command", false);
                ASRResultInfo.CommandContentBean content = answerBean.getCommand_content();
                if (content != null) {
                    String tip = content.getTip();
                    boolean hasTip = TextUtils.isEmpty(tip) ? false : true;
                    if (hasTip) {
                        this.host.manager.responseController.markSuspended();
                    }
                    // The tip is stored even when it is empty; only the markSuspended call
                    // depends on it being non-empty.
                    dao.saveAnswer(answerId, content.getTip());
                }
                // The wait is armed only when a listener exists. Otherwise the else branch below
                // clears it and completes playback at once.
                if (content != null && MemoryHolder.prompt.listener != null) {
                    beginMemoryPrompt(answerId);
                }

                // Handle memory text prompt command
                MemoryPromptHolder promptHolder = MemoryHolder.prompt;
                CommonHelpers.logVerbose("memory text prompt: " + content);
                GallaLinChangeListener listener = promptHolder.listener;
                if (listener != null && content != null) {
                    listener.onTextEventChange(MemoryPromptHolder.toTextEvent(content));
                } else {
                    clearMemoryPrompt();
                    ResponsePlaybackController clickHandler = this.host.manager.responseController;
                    clickHandler.audioPlayer.stop("unspecified");
                    clickHandler.sendCompletion();
                }
                // Memory commands are marked done here, and the tail skips them, so markDone runs
                // once.
                dao.markComplete(answerId, true);
                break;
            }
            case 6: { // MEMORY_IMAGE
                this.host.manager.responseController.stopResponsePlaybackOnly("memory image command", false);
                ASRResultInfo.CommandContentBean content = answerBean.getCommand_content();
                if (content != null) {
                    String tip = content.getTip();
                    boolean hasTip = TextUtils.isEmpty(tip) ? false : true;
                    if (hasTip) {
                        this.host.manager.responseController.markSuspended();
                    }
                    dao.saveAnswer(answerId, content.getTip());
                }
                if (content != null && MemoryHolder.prompt.listener != null) {
                    beginMemoryPrompt(answerId);
                }

                // 为记忆图像请求拍照
                MemoryPromptHolder promptHolder = MemoryHolder.prompt;
                CommonHelpers.logVerbose("memory image prompt: " + content);
                // A null content or a missing listener sets markCallback to false, which clears
                // the prompt and stops audio below.
                if (content == null) {
                    CommonHelpers.logError("photoMemory: bean is null");
                    markCallback = false;
                } else if (promptHolder.listener != null) {
                    PhotoCapture photoCtrl = PhotoHub.session;
                    // The listener is set before capture so that the photo result reaches this
                    // memory request.
                    photoCtrl.photoListener = new AiStartHandler(content);
                    CommonHelpers.logVerbose("take photo");
                    synchronized (photoCtrl) {
                        photoCtrl.pending = false;
                        photoCtrl.streaming = true;
                    }
                    photoCtrl.runPhotoAction();
                } else {
                    markCallback = false;
                }
                if (!markCallback) {
                    clearMemoryPrompt();
                    ResponsePlaybackController clickHandler = this.host.manager.responseController;
                    clickHandler.audioPlayer.stop("unspecified");
                    clickHandler.sendCompletion();
                }
                dao.markComplete(answerId, true);
                break;
            }
            case 7: { // 翻译
                ASRResultInfo.CommandContentBean commandContent = answerBean.getCommand_content();
                CommonHelpers.logVerbose("handleCommandResponse, commandType = " + commandType + ", commandContent = " + commandContent);
                if (commandContent == null) {
                    break;
                }
                // Dual mode is on only when the category is exactly "dual"; any other value turns
                // it off.
                AiRuntime.controller.settings.dualTranslation = "dual".equals(commandContent.getCategory());

                // 准备翻译语言配置
                TranslationHelper helper = TranslationHelperHolder.helper;
                String sourceLang = commandContent.getSource_lang();
                String targetLang = commandContent.getTarget_lang();
                LanguageConfig languageConfig = helper.languageConfig;
                // An index of -1 together with explicit language codes selects these two
                // languages.
                languageConfig.languageId = -1;
                languageConfig.originalLanguage = sourceLang;
                languageConfig.targetLanguage = targetLang;
                CommonHelpers.logVerbose("TranslationHelper, prepareTranslation languageConfig = " + helper.languageConfig);

                // MainActivity 准备翻译
                MainTranslator translator = helper.translator;
                if (translator != null) {
                    LanguageConfig config = helper.languageConfig;
                    MainActivity activity = translator.activity;
                    AppLog.logInfoDefault("MainActivity, onTranslationPrepare config = " + config);
                    // With the record permission already granted the translation starts at once;
                    // otherwise it is asked for and the callback starts it once granted.
                    AppUtils.requestRecordPermissions(activity, new MainTranslateCallback(activity));
                }
                break;
            }
            case 8: { // 导航
                ASRResultInfo.CommandContentBean contentBean = answerBean.getCommand_content();
                CommonHelpers.logVerbose("handleCommandResponse, commandType = " + commandType + ", content = " + contentBean);
                String destination = contentBean != null ? contentBean.getDestination() : null;

                // An empty or null destination is logged and no navigation command is sent.
                if (!TextUtils.isEmpty(destination)) {
                    NavSessionCtrl sessionCtrl = NavSessionCtrl.newBuilder().setAction(NavSessionCtrl.NavAction.Search).setRequestText(destination).build();
                    CommonHelpers.logInfo("NavigationHelper, sendNavSessionCtrlCmd, sessionCtrl = " + sessionCtrl);
                    CommandSender instance = CommandSender.getInstance();
                    byte[] packet = PacketBuilder.build(6, 24, sessionCtrl.toByteArray());
                    instance.sendNormal(packet);
                } else {
                    CommonHelpers.logError("NavigationHelper, sendNavSessionCtrlCmd failure, address = " + destination);
                }
                break;
            }
            // These cases return instead of breaking. scheduleMusicControl stops playback and
            // marks the answer done itself, so the tail must not run again.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: // 音乐控制
                scheduleMusicControl(answerId, answerBean, commandType);
                return;
            case 16: { // 关机
                CommonHelpers.logVerbose("powerOff");
                // The power-off packet goes out at high priority before the answer is spoken.
                byte[] packet = PacketBuilder.build(2, 10, null);
                CommandSender.sendHighPriority(packet);
                speakAnswer(answerId, answerBean);
                break;
            }
            default:
                break;
        }
        // Shared tail for every command except IMAGE_RECOGNITION. Audio is stopped for all types
        // other than the listed ones. Memory types are not marked done here because their cases
        // already did it.
        if (commandType != VoiceCommand.IMAGE_RECOGNITION) {
            if (commandType != VoiceCommand.EXIT
                    && commandType != VoiceCommand.VIDEO
                    && commandType != VoiceCommand.RECORDING
                    && commandType != VoiceCommand.MEMORY_TEXT
                    && commandType != VoiceCommand.MEMORY_IMAGE) {
                ResponsePlaybackController manager = this.host.manager.responseController;
                manager.audioPlayer.stop("unspecified");
                manager.sendCompletion();
            }
            if (commandType != VoiceCommand.MEMORY_TEXT && commandType != VoiceCommand.MEMORY_IMAGE) {
                dao.markComplete(answerId, true);
            }
        }
    }

    /**
     * The first parameter is the answer id used for the database. If finishGeneration returns a
     * negative value, nothing is marked done and no music command is scheduled.
     */
    public final void scheduleMusicControl(final int generation, ASRResultInfo.AnswerBean answerResult,
                                           final VoiceCommand cmd) {
        String answer_text = answerResult.getAnswer_text();
        final AIManager host = this.host.manager;
        if (answer_text != null) {
            boolean hasTip = !TextUtils.isEmpty(answer_text);
            if (hasTip) {
                host.responseController.markSuspended();
            }
            DaoHolder.dao.saveAnswer(generation, answer_text);
        }
        host.responseController.stopAudioPlayback();

        long generation2 = host.responseController.claimGeneration();
        if (generation2 < 0L) {
            return;
        }

        CommonHelpers.logVerbose("sendExitAIChat before music control: " + cmd);
        // The controller's own pending control is cancelled and the AI chat is exited before the
        // music command is queued.
        host.getMusicController().cancelMusicControl();
        host.sendASRMsg(); // 退出 AI 聊天
        DaoHolder.dao.markComplete(generation, true);

        // 延迟 500ms 发送音乐控制
        cancelMusicControl();
        musicControlTask = new DispatchTask(0, this, cmd);
        CommonHelpers.logVerbose("scheduleMusicControl: " + cmd + " after 500ms");
        handler.postDelayed(musicControlTask, 500L);
    }

    /**
     * Speaks and stores the answer text. A null text does nothing. The generation comes from the
     * current AIManager, and the text is saved only when the click handler accepts that
     * generation.
     */
    public final void speakAnswer(final int answerId, final ASRResultInfo.AnswerBean answerResult) {
        String answer_text = answerResult.getAnswer_text();
        if (answer_text != null) {
            long generation = ((AIManager) aiHolder.target).currentGeneration();
            AIManager manager = host.manager;
            manager.responseController.startResponse(generation);
            ResponsePlaybackController handler = manager.responseController;
            if (handler.submitResponse(generation)) {
                boolean hasTip = !TextUtils.isEmpty(answer_text);
                if (hasTip) {
                    handler.markSuspended();
                }
                handler.ttsEngine.sendText(answer_text);
                DaoHolder.dao.saveAnswer(answerId, answer_text);
            }
        }
    }
}
