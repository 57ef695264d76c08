/*
 * Turns the first non-null device BT state report into a BtProfileState and emits it once on an
 * RxJava SingleEmitter. The shared AtomicBoolean makes every later report a no-op. Each profile
 * flag is true only when its state number is 1, and the MAC is found by trying getter names
 * through reflection.
 */
package app.bt;

import app.log.AppLog;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.protos.NewBtState;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 查询 BT 状态一次的回调：使用 AtomicBoolean 确保只回调一次，避免重复回调。
 */
public final class PairingStateCallback implements CRPDeviceBTStateCallback {
    public final AtomicBoolean notified;
    public final SingleEmitter callback;

    public PairingStateCallback(AtomicBoolean notified, SingleEmitter callback) {
        this.notified = notified;
        this.callback = callback;
    }

    @Override
    public final void onDeviceBTState(NewBtState btState) {
        // compareAndSet succeeds only for the first caller, so repeated or concurrent reports
        // return early. A null state returns before touching the flag, which leaves the slot open
        // for a later report.
        if (btState == null || !notified.compareAndSet(false, true)) {
            return;
        }
        BtProfileState info = new BtProfileState(
                extractDeviceBtMac(btState),
                btState.getBtState().getNumber() == 1,
                btState.getHfpState().getNumber() == 1,
                btState.getA2DpState().getNumber() == 1
        );
        AppLog.logMessage("BtPairingCmdHelper, queryBtProfileStateOnce result = " + info);
        // Emission is skipped once the subscriber has disposed, but the flag stays consumed.
        if (!callback.isDisposed()) {
            callback.onSuccess(info);
        }
    }

    /**
     * 尝试用反射 + 多个候选方法名提取蓝牙 MAC。
     */
    private static String extractDeviceBtMac(NewBtState btState) {
        String[] candidates = {
                "getBtMac",
                "getBtMacAddress",
                "getBtAddress",
                "getDeviceBtMac",
                "getDeviceBtMacAddress",
                "getPairMac",
                "getPairMacAddress"
        };
        // Names are tried in order, and the first non-blank trimmed value wins. A missing method
        // or a failed invoke throws, is swallowed, and moves on to the next name. When no name
        // yields text, the result is the empty string.
        for (String name : candidates) {
            try {
                Method method = NewBtState.class.getMethod(name);
                Object value = method.invoke(btState);
                if (value != null) {
                    String s = String.valueOf(value).trim();
                    if (!s.isEmpty()) {
                        return s;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }
}
