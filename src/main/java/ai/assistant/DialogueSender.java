/*
 * Observer that receives a live AIEvent on the main thread from AiDialogueSession.sendEvent, first
 * updates the session's history through dispatchEvent, then forwards the dialogue text to the
 * glasses as an AiDialogueInfo protobuf packet over BLE. Sending is skipped when no dialogue
 * config is stored, when the event has no user text, or when the text chosen for the stage is
 * empty.
 */
package ai.assistant;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.live.VersionedLiveData;
import app.log.AppLog;
import packet.PacketBuilder;
import app.prefs2.PrefsHolder;
import app.rx.BlockingObserver;
import json.JsonUtils;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.dravelio.base.data.bean.AiDialogueConfigBean;
import com.dravelio.glasses.conn.protos.AiDialogueInfo;
import com.dravelio.glasses.home.ai.data.bean.AiNewEventStage;
import com.dravelio.glasses.home.ai.data.bean.BluetoothDataProcessor;
import com.dravelio.glasses.model.db.bean.AIEvent;

public final class DialogueSender extends BlockingObserver {
    public final AIEvent event;
    public final AiNewEventStage stage;
    public final AiDialogueSession session;

    public DialogueSender(AiDialogueSession session, AiNewEventStage aiNewEventStage, AIEvent aIEvent) {
        super(1);
        this.session = session;
        this.stage = aiNewEventStage;
        this.event = aIEvent;
    }

    @Override
    public final void onError(Throwable th) {
        th.printStackTrace();
    }

    @Override
    public final void onNext(Object obj) {
        // The emitted object is the same instance stored in event, since sendEvent passes one
        // AIEvent to both Observable.just and this constructor.
        AIEvent event = (AIEvent) obj;
        AiDialogueSession aiDialogueSession = this.session;
        AiNewEventStage aiNewEventStage = this.stage;
        // The session is updated before any check below, so the UI changes even when nothing is
        // sent.
        AiDialogueSession.dispatchEvent(aiDialogueSession, event, true, aiNewEventStage);
        VersionedLiveData deviceState = DeviceCache.deviceLock;
        String configJson = PrefsHolder.prefs.preferences.getString("ai_dialogue_config", "");
        AiDialogueConfigBean aiDialogueConfigBean = JsonUtils.fromJson(AiDialogueConfigBean.class, configJson);
        // An empty stored string counts as no config even if parsing returned an object.
        if ((TextUtils.isEmpty(configJson) ? null : aiDialogueConfigBean) == null) {
            AppLog.logMessage("setNewEventListener, config is null , break sendAiDialogue --- ");
            return;
        }
        AIEvent aIEvent = this.event;
        String user = aIEvent.getUser();
        // User text is required for every stage; the payload is the user text at STAGE_UPDATE_USER
        // and the assistant text at all other stages.
        if (TextUtils.isEmpty(user)) {
            AppLog.logMessage("setNewEventListener, content is null , break sendAiDialogue --- ");
            return;
        }
        boolean z = aiNewEventStage == AiNewEventStage.STAGE_UPDATE_USER;
        if (!z) {
            user = aIEvent.getAssistant();
        }
        if (TextUtils.isEmpty(user)) {
            AppLog.logMessage("setNewEventListener, dialogue content is null, stage = " + aiNewEventStage + " , break sendAiDialogue --- ");
            return;
        }
        BluetoothDataProcessor.ProcessResult result = BluetoothDataProcessor.process(ByteString.copyFromUtf8(user));
        AppLog.logInfoDefault("setNewEventListener, processResult = " + result.message);
        // The event id and type become the dialogue and sentence ids, and the active type marks
        // the payload as question or answer.
        com.google.protobuf.GeneratedMessage aiDialogueInfoBuild = AiDialogueInfo.newBuilder().setDialogueID(aIEvent.getId()).setSentenceID(aIEvent.getType()).setFinishStatus(aIEvent.isCompleted()).setActive(z ? AiDialogueInfo.ActiveType.TypeQuestion : AiDialogueInfo.ActiveType.TypeAnswer).setDialogueContentBytes(result.processedData).build();
        AiModule manager = AiModule.manager;
        // When BLE is disconnected the packet is dropped without retry.
        if (BleSessionHolder.manager.isConnected()) {
            manager.gatt.send(PacketBuilder.build(6, 8, aiDialogueInfoBuild.toByteArray()));
        }
    }
}
