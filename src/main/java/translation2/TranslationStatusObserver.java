/*
 * Routes LiveData-style updates into a TranslationSessionController, with kind picking which kind
 * of update the instance expects. For kind 0, a Boolean connection value of false stops the
 * session. For any other kind, a TranslateStatus start event begins translation when the
 * controller is in state 1, has a context and the BLE manager is ready. An end event stops the
 * session.
 */
package translation2;

import androidx.core.content.PermissionChecker;

import app.binding.BleSessionHolder;

import app.prefs2.PrefsHolder;



import android.content.Context;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.conn.protos.TranslateStatus;

public final class TranslationStatusObserver implements Observer {
    /**
     * Value 0 means onChanged casts its payload to Boolean, and any other value means it casts to
     * TranslateStatus, so a mismatched payload throws ClassCastException.
     */
    public final int kind;
    
    public final TranslationSessionController owner;
    
    public TranslationStatusObserver(TranslationSessionController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final void onChanged(Object p1) {
        switch (TranslationStatusObserver.this.kind) {
            default: {
                TranslationSessionController rec = TranslationStatusObserver.this.owner;
                TranslateStatus statusCons = (TranslateStatus) p1;
                if (statusCons == null) {
                    return;
                }
        
                if (statusCons.getStatus() == TranslateStatus.TranslateState.TranslateStart) {
                    // Start events are ignored unless the controller's state is exactly 1.
                    if (rec.state != 1) {
                        return;
                    }
            
                    Context context = rec.context;
                    if (context == null) {
                        return;
                    }
            
                    // When the BLE manager is not ready, the start is dropped silently and the
                    // state stays 1.
                    if (BleSessionHolder.manager.isReady()) {
                        storage.KeyValueStore prefs = PrefsHolder.prefs;
                        // Languages are reread on every start, so preference changes apply next
                        // time; unset keys fall back to en-US and zh-CN.
                        rec.sourceLanguage = prefs.preferences.getString("translation_source_language", "en-US");
                        rec.targetLanguage = prefs.preferences.getString("translation_target_language", "zh-CN");
                
                        // Both record audio and read phone state must be granted.
                        // If either is missing, state becomes 2 and
                        // translation does not start, but the page still opens when the network is
                        // ready.
                        if (PermissionChecker.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PermissionChecker.PERMISSION_GRANTED) {
                            rec.startTranslation();
                    
                            if (rec.networkReady) {
                                rec.openTranslationPage();
                            }
                        } else {
                            rec.state = 2;
                    
                            if (rec.networkReady) {
                                rec.openTranslationPage();
                            }
                        }
                    }
                } else if (statusCons.getStatus() == TranslateStatus.TranslateState.TranslateEnd) {
                    // Statuses other than start and end fall through and are ignored.
                    rec.stop(true);
                }
                return;
            }
            
            case 0: {
                TranslationSessionController rec = TranslationStatusObserver.this.owner;
                Boolean connectedCons = (Boolean) p1;
                // A null or true value does nothing; only an explicit false stops, passing false
                // where an end event passes true.
                if (Boolean.FALSE.equals(connectedCons)) {
                    rec.stop(false);
                }
            }
        }
    }
}
