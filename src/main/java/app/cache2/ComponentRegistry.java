/*
 * Creates and caches one component per origin string for the given host and returns a new handle
 * when a component is made. The constructor requires a non-null host. createComponent checks a
 * shared blocked-origin set and this registry's concurrent cache. Only the origins "fiam" and
 * "clx" produce a component; any other origin returns null and caches nothing.
 */
package app.cache2;

import app.firmware.ota.TranslationCallbacks;

import com.google.android.gms.common.internal.Preconditions;

import app.parcel2.TriggerTaskLibraryInternals;

import app.db.dao.TranscriptionApi;

import java.util.concurrent.ConcurrentHashMap;

import app.click.ValueHolder;

public final class ComponentRegistry implements MediaSelection {
    public static volatile ComponentRegistry instance;
    public final TranslationCallbacks host;
    /**
     * Maps each origin string to its component. Only non-null components are put, so a null from
     * get means the origin is absent.
     */
    public final ConcurrentHashMap cache;

    public ComponentRegistry(TranslationCallbacks host) {
        Preconditions.checkNotNull(host);
        this.host = host;
        this.cache = new ConcurrentHashMap();
    }

    public final analytics.ListenerHandle createComponent(String origin, TranscriptionApi listener) {
        // Blocked origins and origins that already hold a component are rejected
        if (app.analytics.OriginFilter.blockedOrigins.contains(origin)) {
            return null;
        } else if (!origin.isEmpty() && this.cache.containsKey(origin) && this.cache.get(origin) != null) {
            return null;
        } else {
            Object component = null;
            if ("fiam".equals(origin)) {
                component = new TriggerTaskLibraryInternals(this.host, listener);
            } else if ("clx".equals(origin)) {
                component = new ValueHolder(this.host, listener);
            }

            if (component != null) {
                this.cache.put(origin, component);
                // Both known origins get a handle built with the same constant.
                return new analytics.ListenerHandle(7);
            } else {
                return null;
            }
        }
    }
}
