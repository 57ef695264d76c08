/*
 * Creates a span object per call, with the span type chosen by kind at construction. Per-node
 * values are read from the BtConnectionStateStore through EditViewHolder keys: heading level, link
 * destination, list item type, bullet level and item number. Kinds 3 and 7 use neither argument.
 */
package app.text3;

import app.audio.convert.RecordAudioConvertCoordinator;

import markup.BaseBinding2;
import markup.EditViewHolder;
import app.theme.SpanConfig;

import measurement.LinkResolver;

import app.text4.BulletMarginSpan;
import app.text4.CodeBlockSpan;
import span.ConfirmTimeoutTask;
import span.FilterOption;
import app.text4.HeadingSpan;
import app.text4.InlineCodeSpan;
import app.text4.QuoteBarSpan;
import app.text4.TextStyleSpan;

import state.BtConnectionStateStore;

/**
 * Markwon's core span factories that R8 merged into one class (left out of the build: nothing in
 * the app creates it).
 *
 * Builds one span per kind. Each theme-based span takes its SpanConfig from the coordinator's
 * lock field.
 */
public final class SpanFactoryLibraryInternals {
    public final int kind;

    public SpanFactoryLibraryInternals(int kind) {
        this.kind = kind;
    }

    /**
     * lock must hold a SpanConfig, and for kind 5 listenersByPath must hold a LinkResolver, or a
     * cast throws ClassCastException. Any kind outside 0 to 7 yields QuoteBarSpan variant 1.
     */
    public final Object create(RecordAudioConvertCoordinator recordAudioConvertCoordinator, BtConnectionStateStore btConnectionStateStore) {
        SpanConfig theme;
        switch (this.kind) {
            case 0:
                theme = (SpanConfig) recordAudioConvertCoordinator.lock;
                return new QuoteBarSpan(theme, 0);
            case 1:
                theme = (SpanConfig) recordAudioConvertCoordinator.lock;
                return new CodeBlockSpan(theme);
            case 2:
                theme = (SpanConfig) recordAudioConvertCoordinator.lock;
                return new InlineCodeSpan(theme);
            case 3:
                return new TextStyleSpan(0);
            case 4:
                // Unboxing throws NullPointerException if the store holds no heading level.
                int level = ((Integer) EditViewHolder.HEADING_LEVEL.get(btConnectionStateStore)).intValue();
                return new HeadingSpan((SpanConfig) recordAudioConvertCoordinator.lock, level);
            case 5:
                // The destination is passed as stored, null included.
                return new FilterOption((SpanConfig) recordAudioConvertCoordinator.lock, (String) EditViewHolder.DESTINATION.get(btConnectionStateStore), (LinkResolver) recordAudioConvertCoordinator.listenersByPath);
            case 6:
                // Bullet items get a bullet span, the rest a numbered prefix
                if (BaseBinding2.BULLET == EditViewHolder.ITEM_TYPE.get(btConnectionStateStore)) {
                    // The bullet level is unboxed, so it must be present for bullet items.
                    return new BulletMarginSpan((SpanConfig) recordAudioConvertCoordinator.lock, ((Integer) EditViewHolder.BULLET_LEVEL.get(btConnectionStateStore)).intValue());
                }
                // Item number 3 gives the prefix "3." followed by a non-breaking space; a missing
                // number prints as "null.".
                return new ConfirmTimeoutTask((SpanConfig) recordAudioConvertCoordinator.lock, String.valueOf(EditViewHolder.ITEM_NUMBER.get(btConnectionStateStore)).concat(".\u00a0"));
            case 7:
                return new TextStyleSpan(1);
            default:
                theme = (SpanConfig) recordAudioConvertCoordinator.lock;
                return new QuoteBarSpan(theme, 1);
        }
    }
}
