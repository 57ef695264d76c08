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

import java.util.ArrayList;
import java.util.List;

// 回调统一执行器：按 kind 分发各模块回调
public final class CallbackRunnable implements Runnable {
    /**
     * kind picks the branch in run(). The dedicated constructors fix kinds 13, 9 and 11, and any
     * kind outside 0–12 goes to the item-click default.
     */
    public final int kind;
    public final Object target;
    public final int value;

    public CallbackRunnable(int val, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = val;
    }

    public CallbackRunnable(ItemClickHandler context, int id) {
        this.kind = 13;
        this.target = context;
        this.value = id;
    }

    public CallbackRunnable(int state, a2.m_2 binder) {
        this.kind = 9;
        this.value = state;
        this.target = binder;
    }

    public CallbackRunnable(List list, int type, Throwable cause) {
        this.kind = 11;
        com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils.checkNotNull(list, "initCallbacks cannot be null");
        // The list is checked for null and copied, so later changes to the caller's list do not
        // change which callbacks run.
        this.target = new ArrayList(list);
        this.value = type;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The pending check and id match happen under the aiManager lock; completion runs
                // after the lock is released.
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
            case 2: {
                F.b_2 callback = (F.b_2)((TranslationCallbacks)this.target).target;
                // A null callback is skipped rather than called.
                if (callback == null) return;
                callback.g(this.value);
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
                if (cRPAutomaticShutdownTimeCallback == null) return;
                cRPAutomaticShutdownTimeCallback.onAutomaticShutdownTime(this.value);
                return;
            }
            case 8: {
                ((V3.m_2)this.target).h(this.value);
                return;
            }
            case 9: {
                ((a2.m_2)this.target).m0(this.value);
                return;
            }
            case 10: {
                ((com.google.android.material.datepicker.j_2)this.target).h.m0(this.value);
                return;
            }
            case 11: {
                ArrayList arrayList = (ArrayList)this.target;
                int n2 = arrayList.size();
                // A value of 1 calls b() on each callback; any other value calls a().
                if (this.value != 1) {
                    for (int i2 = 0; i2 < n2; ++i2) {
                        ((i0.f_2)arrayList.get(i2)).a();
                    }
                    return;
                }
                for (int i2 = 0; i2 < n2; ++i2) {
                    ((i0.f_2)arrayList.get(i2)).b();
                }
                return;
            }
            case 12: {
                // A short toast (duration 0) with value appended to the message.
                Toast.makeText((SettingDebugActivity)((TranslationCallbacks)this.target).target, (CharSequence)("\u5168\u5fd7\u65e5\u5fd7\u6587\u4ef6\u5bfc\u5165\u5931\u8d25\uff1a" + this.value), (int)0).show();
                return;
            }
            default: {
                ((ItemClickHandler)this.target).onItemClick(this.value);
                return;
            }
        }
    }
}
