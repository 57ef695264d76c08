/*
 * Handles both outcomes of loading translation history for a TranslationHistoryViewModel. Kind 0
 * receives the loaded session records; any other kind receives an error. Either way a single value
 * is posted to the owner's historyLive: a list of wrapper items on success, or null on failure.
 * Observers can therefore tell an empty history from a failed load.
 */
package translation2;

import app.func.Callback;

import app.log.AppLog;

import com.dravelio.base.db.bean.TranslationSessionRecord;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HistoryConsumer implements Callback {
    public final int kind;
    
    public final TranslationHistoryViewModel owner;
    
    public HistoryConsumer(TranslationHistoryViewModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final void accept(Object p1) {
        switch (HistoryConsumer.this.kind) {
            default: {
                TranslationHistoryViewModel rec = HistoryConsumer.this.owner;
                // The error path assumes it is given a Throwable; any other object fails the cast.
                Throwable p1cons = (Throwable) p1;
                p1cons.printStackTrace();
                // Null, not an empty list, is what marks a failed load.
                rec.historyLive.postValue(null);
                return;
            }
            
            case 0: {
                TranslationHistoryViewModel rec = HistoryConsumer.this.owner;
                List list = (List) p1;
                // The result list exists even for null or empty input, so an empty history is
                // posted as an empty list, never null.
                ArrayList<TranslationSessionRecordItem> converted = new ArrayList<TranslationSessionRecordItem>();
        
                if (list != null && !list.isEmpty()) {
                    AppLog.logMessage("DialogueHistory size: " + list.size());
            
                    Iterator iterator = list.iterator();
            
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                
                        // Each element must be a TranslationSessionRecord. Each is wrapped
                        // one-to-one, and input order is kept.
                        TranslationSessionRecord session = (TranslationSessionRecord) iterator.next();
                        converted.add(new TranslationSessionRecordItem(session));
                    }
                }
        
                rec.historyLive.postValue(converted);
                return;
            }
        }
    }
}
