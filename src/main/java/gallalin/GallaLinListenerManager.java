package gallalin;

import ai.assistant.ListenerProxyHandler;

import app.bluetooth.AiModule;

import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;

import java.lang.reflect.Proxy;

/**
 * The memory (GallaLin) listener registration, made once by MemoryUtils.registerListener: the SDK's
 * AI event helper (database), the change listener it registered (labels) and the BK reminder
 * handler (layouts) that the glasses' reminder triggers reach.
 */
public final class GallaLinListenerManager {
    public Object database;
    public Object labels;
    public Object layouts;

    /**
     * The glasses' reminder triggers go to this manager's reminder handler, through a listener
     * proxy (ListenerProxyHandler kind 3) set on the BK link's event dispatcher.
     */
    public void bindReminderTriggerListener() {
        Class<CRPAIMemoryReminderTriggerListener> type = CRPAIMemoryReminderTriggerListener.class;
        CRPAIMemoryReminderTriggerListener listener = (CRPAIMemoryReminderTriggerListener) Proxy.newProxyInstance(
                type.getClassLoader(), new Class[]{type}, new ListenerProxyHandler(this, 3));
        AiModule.instance.runtime.getBkEventDispatcher().setGallaLinReminderTriggerListener(listener);
    }
}
