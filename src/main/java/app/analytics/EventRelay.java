/*
 * Forwards measurement events to a TranscriptionApi as Bundles, in one of two modes fixed by which
 * constructor ran. With a BindingCallback, only names in the callback's name set pass; they are
 * renamed through EventNameMapper when it has a mapping and sent with code 2. With a ValueHolder,
 * events that have a source and aren't in MediaSelection.items pass with their timestamp and
 * parameters under code 3.
 */
package app.analytics;

import android.os.Bundle;

import app.db.dao.TranscriptionApi;
import binding.BindingCallback;
import app.click.ValueHolder;
import mapping.ContentMapper;
import measurement.EventNameMapper;
import measurement.WriteCommand;

import java.util.HashSet;
import java.util.Objects;

public final class EventRelay implements WriteCommand {
    public final Object target;
    // 0: relays subscribed event names, 1: relays events that MediaSelection.items does not list
    public final int kind;

    /**
     * A null argument throws NullPointerException here, so onEvent can cast target without a null
     * check.
     */
    public EventRelay(BindingCallback callback) {
        this.kind = 0;
        Objects.requireNonNull(callback);
        this.target = callback;
    }

    public EventRelay(ValueHolder holder) {
        this.kind = 1;
        Objects.requireNonNull(holder);
        this.target = holder;
    }

    @Override // measurement.WriteCommand
    public final void onEvent(long timestamp, Bundle bundle, String source, String eventName) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                BindingCallback callback = (BindingCallback) obj;
                if (((HashSet) callback.names).contains(eventName)) {
                    Bundle eventsBundle = new Bundle();
                    ContentMapper map = MediaSelection.items;
                    // The filter above checked the raw name; a null result means no mapping, so
                    // the raw name is sent.
                    String mapped = EventNameMapper.mapName(eventName, EventNameMapper.ORIGINAL_NAMES, EventNameMapper.MAPPED_NAMES);
                    if (mapped != null) {
                        eventName = mapped;
                    }
                    eventsBundle.putString("events", eventName);
                    ((TranscriptionApi) callback.api).onAnalyticsEvent(2, eventsBundle);
                    return;
                }
                return;
            default:
                // Events with a null source are dropped even when their name is unlisted.
                if (source != null && !MediaSelection.items.contains(eventName)) {
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("name", eventName);
                    eventBundle.putLong("timestampInMillis", timestamp);
                    eventBundle.putBundle("params", bundle);
                    ((TranscriptionApi) ((ValueHolder) obj).value).onAnalyticsEvent(3, eventBundle);
                    return;
                }
                return;
        }
    }
}
