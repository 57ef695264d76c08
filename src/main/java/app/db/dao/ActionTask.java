package app.db.dao;

import com.amap.api.navi.AMapNaviIndependentRouteListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task object of one kind. Kind 12 is the default translation listener registry
 * (DefaultSettings.DEFAULT_SETTINGS), used while no translation state machine is active: the
 * glasses translation managers' decode listeners, which get the type 3 audio frames, and the
 * preemption listeners of the running translations, told when an AI chat takes over. Kind 27 is
 * the AMap route calculation's listener (geo.amap.RouteEmitter: its emitter and travel mode); the
 * AMap stand-in calculates no route, so it is never called back.
 */
public final class ActionTask implements AMapNaviIndependentRouteListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final CopyOnWriteArrayList decodeListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList preemptionListeners = new CopyOnWriteArrayList();

    public ActionTask(int kind) {
        this(kind, null, null);
    }

    public ActionTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public ActionTask(int kind, Object target, Object payload, boolean flag) {
        this(kind, target, payload);
    }

    /** Kind 12: a translation that stops no longer hears of preemption. */
    public void removeListener(Object listener) {
        preemptionListeners.remove(listener);
    }
}
