/*
 * Owns the state of one translation run: the session text, live data for history and for the saved
 * session id, a serialized subject, and the request id that save callbacks check against.
 * startTranslation first registers the manager's audio frame handler in the shared handler list.
 * It then queues the command that starts the audio stream on the glasses, and the command's result
 * goes back to the manager.
 */
package translation2;

import app.callback.ItemClickListener;

import app.viewmodel2.SessionViewModel;

import app.audio.DefaultConfig;
import app.device.net.TaggedHandler;

import app.avi.util.CommonHelpers;

import app.db.dao.BatchCallback;

import app.device.bk.CommandResultCallback;

import app.glasses.command.CommandSender;

import app.ble.queue.CommandPriority;

import app.translation2.AudioFrameHandler;

import app.log.AppLog;

import app.live.VersionedLiveData;

import io.reactivex.rxjava3.subjects.PublishSubject;


import encoder.CommandEncoder;

import holder.LongHolder;

import translation.TranslationManager;

import com.dravelio.glasses.conn.protos.AudioCtrl;

import java.util.concurrent.CopyOnWriteArrayList;

public class TranslationRequester extends SessionViewModel {
    public TranslationRequester() {
        // The translation messages to the waveguide session; serialized, so any thread may emit.
        this.subject = PublishSubject.create().toSerialized();
        this.translationManager = new TranslationManager();
        BatchCallback emptySession = new BatchCallback();
        // The session starts with empty, non-null original and translated text.
        emptySession.originalText = "";
        emptySession.translatedText = "";
        this.session = emptySession;
        this.historyLive = new VersionedLiveData();
        // -1 is the value before any save finishes. SaveResultConsumer later posts either the
        // saved id or -2 on failure.
        this.savedIdLive = new VersionedLiveData(Long.valueOf(-1L));
    }
    
    /**
     * Declared volatile so that a new value is visible to save callbacks, which compare their own
     * id against it.
     */
    public volatile int currentRequestId;
    
    public ItemClickListener audioConfig;
    
    public LongHolder sessionHolder = new LongHolder(0);
    
    public final BatchCallback session;
    
    public final VersionedLiveData historyLive;
    
    public final VersionedLiveData savedIdLive;
    
    public final io.reactivex.rxjava3.subjects.Subject subject;
    
    public final TranslationManager translationManager;
    
    public final void startTranslation() {
        AppLog.logMessage("TranslationRequester, startTranslation");
        
        CommonHelpers.logVerboseTagged("TranslationManager", "startTranslation");
        
        TaggedHandler audioManager = DefaultConfig.DEFAULT_CONFIG;
        
        CopyOnWriteArrayList handlers = (CopyOnWriteArrayList) audioManager.target;
        
        AudioFrameHandler audioListener = translationManager.audioListener;
        
        // The contains check stops repeated startTranslation calls from registering the same
        // handler more than once.
        if (!handlers.contains(audioListener)) {
            handlers.add(audioListener);
        }
        
        CommandResultCallback callback = new CommandResultCallback(translationManager, 4);
        
        AudioCtrl.AudioAction action = AudioCtrl.AudioAction.AudioDnsStreamStart;
        
        CommandSender.getInstance()
                     .enqueueWithCallback(CommandEncoder.encode(action), CommandPriority.HIGH, callback);
    }
}
