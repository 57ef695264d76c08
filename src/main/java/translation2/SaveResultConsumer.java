/*
 * Delivers the result of an asynchronous session save back to a TranslationRequester, but only
 * while that save is still relevant. It must have been flagged as latest, and its request id must
 * match the owner's currentRequestId when the result arrives. Kind 0 posts the saved id. Any other
 * kind logs the Throwable and posts -2.
 */
package translation2;

import app.func.Callback;

import app.enhance.StateNames;

public final class SaveResultConsumer implements Callback {
    public final int kind;
    
    public final TranslationRequester owner;
    
    public final boolean isLatest;
    
    public final int requestId;
    
    public SaveResultConsumer(TranslationRequester owner, boolean isLatest, int requestId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.isLatest = isLatest;
        this.requestId = requestId;
    }
    
    @Override
    public final void accept(Object p1) {
        switch (SaveResultConsumer.this.kind) {
            default: {
                TranslationRequester rec = SaveResultConsumer.this.owner;
                boolean isCurrent = SaveResultConsumer.this.isLatest;
                int id = SaveResultConsumer.this.requestId;
                Throwable ex = (Throwable) p1;
                StateNames.logError(ex, new StringBuilder("save failure, reason: "));
                // Example: a save started with id 3 finishes after currentRequestId has moved to
                // 4. The check fails, savedIdLive keeps its value, and the stale outcome is
                // dropped.
                if (isCurrent && id == rec.currentRequestId) {
                    // -2 is the failure marker. It is distinct from the -1 that the requester puts
                    // in savedIdLive at construction.
                    rec.savedIdLive.postValue(Long.valueOf(-2L));
                }
                return;
            }
            
            case 0: {
                TranslationRequester rec = SaveResultConsumer.this.owner;
                boolean isCurrent = SaveResultConsumer.this.isLatest;
                int id = SaveResultConsumer.this.requestId;
                Long sid = (Long) p1;
                if (isCurrent) {
                    if (id == rec.currentRequestId) {
                        rec.savedIdLive.postValue(sid);
                    }
                }
                return;
            }
        }
    }
}
