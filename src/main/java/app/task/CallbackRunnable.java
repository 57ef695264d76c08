/*
 * Carries a kind, a target and an int value, and run() casts the target by kind and passes the
 * value on: OTA progress listeners, a shutdown-time callback, a memory-prompt timeout check, a
 * repost to the translation main handler, a debug toast, or an item click.
 */
package app.task;

import android.widget.Toast;

import app.click.ItemClickHandler;
import app.firmware.ota.TranslationCallbacks;
import app.firmware.ota.VisionOtaListener;
import app.ota2.PassiveOtaListener;
import app.translation.TranslationManager;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import ota.VisionOtaAddressRequester;


// 回调统一执行器：按 kind 分发各模块回调
public final class CallbackRunnable implements Runnable {
    /**
     * kind picks the branch in run(). The dedicated constructor fixes kind 13, and any kind
     * outside 0–12 goes to the item-click default. The library kinds R8 merged in here (2, 9 to
     * 11) stand in CallbackRunnableLibraryInternals.
     */
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Arguments come in the order value, kind, target.
     */
    public CallbackRunnable(int val, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = val;
    }

    /**
     * Kind 13 is not a case in run(), so these runnables take the default item-click branch.
     */
    public CallbackRunnable(ItemClickHandler context, int id) {
        this.kind = 13;
        this.target = context;
        this.value = id;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Acts as a timeout: it completes the prompt only if one is still pending with the
                // id held in value, checked under the aiManager monitor. A stale timer for an
                // older id therefore does nothing. The completion call runs outside that monitor.
                synchronized (((AnswerDispatcher)this.target).aiManager) {
                    if (!((AnswerDispatcher)this.target).memoryPending) return;
                    if (((AnswerDispatcher)this.target).pendingId != this.value) return;
                }
                ((AnswerDispatcher)this.target).onMemoryPromptComplete("timeout");
                return;
            }
            case 1: {
                ((TranslationManager)this.target).mainHandler.post(new TaskRunnable(this, 15));
                return;
            }
            case 3: {
                ((VisionOtaAddressRequester)this.target).tryStartOta(this.value);
                return;
            }
            case 4: {
                ((VisionOtaListener)this.target).onProgressChanged(this.value);
                return;
            }
            case 5: {
                ((CRPOtaListener)this.target).onProgressChanged(this.value);
                return;
            }
            case 6: {
                ((PassiveOtaListener)this.target).onProgressChanged(this.value);
                return;
            }
            case 7: {
                CRPAutomaticShutdownTimeCallback cRPAutomaticShutdownTimeCallback = (CRPAutomaticShutdownTimeCallback)this.target;
                // A null callback target is allowed here and skipped.
                if (cRPAutomaticShutdownTimeCallback == null) return;
                cRPAutomaticShutdownTimeCallback.onAutomaticShutdownTime(this.value);
                return;
            }
            case 12: {
                // Shows a short toast (duration 0) on the SettingDebugActivity held by the
                // TranslationCallbacks, with value appended to the message.
                Toast.makeText((SettingDebugActivity)((TranslationCallbacks)this.target).target, (CharSequence)("\u5168\u5fd7\u65e5\u5fd7\u6587\u4ef6\u5bfc\u5165\u5931\u8d25\uff1a" + this.value), 0).show();
                return;
            }
            default: {
                ((ItemClickHandler)this.target).onItemClick(this.value);
                return;
            }
        }
    }
}
