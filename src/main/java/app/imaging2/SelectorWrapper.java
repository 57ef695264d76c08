/*
 * Wraps a TrackSelection so it reports a fixed TrackGroup instead of the delegate's own. Playback
 * controls, index lookups and length go straight to the delegate, while format lookups turn the
 * delegate's indices into entries of this group's formats array. Two wrappers are equal only when
 * both their delegates and their groups are equal, and hashCode mixes the same two parts.
 */
package app.imaging2;

import androidx.media3.common.Format;

import app.media.tasks.TrackSelection;
import androidx.media3.common.TrackGroup;

public final class SelectorWrapper implements TrackSelection {
    public final TrackSelection delegate;
    public final TrackGroup trackGroups;

    public SelectorWrapper(TrackSelection trackSelection, TrackGroup trackGroupArray) {
        this.delegate = trackSelection;
        this.trackGroups = trackGroupArray;
    }

    @Override // app.media.tasks.TrackSelection
    public final TrackGroup getTrackGroups() {
        return this.trackGroups;
    }

    @Override // app.media.tasks.TrackSelection
    public final void setActive(boolean z) {
        this.delegate.setActive(z);
    }

    @Override // app.media.tasks.TrackSelection
    public final Format getFormat(int i) {
        // The delegate maps position i in the selection to a track index, which then picks the
        // Format; an index outside formats throws ArrayIndexOutOfBoundsException.
        return this.trackGroups.formats[this.delegate.getTrackIndex(i)];
    }

    @Override // app.media.tasks.TrackSelection
    public final void start() {
        this.delegate.start();
    }

    @Override // app.media.tasks.TrackSelection
    public final int getTrackIndex(int i) {
        return this.delegate.getTrackIndex(i);
    }

    @Override
    public final boolean equals(Object obj) {
        // sameSelector already does the type check and compares delegates, so a wrapper around an
        // equal delegate but a different group is unequal.
        return sameSelector(obj) && (obj instanceof SelectorWrapper) && this.trackGroups.equals(((SelectorWrapper) obj).trackGroups);
    }

    @Override // app.media.tasks.TrackSelection
    public final void stop() {
        this.delegate.stop();
    }

    @Override // app.media.tasks.TrackSelection
    public final int getSelectedIndex() {
        return this.delegate.getSelectedIndex();
    }

    @Override // app.media.tasks.TrackSelection
    public final Format getSelectedFormat() {
        // The delegate's selected index is used directly as the position in formats.
        return this.trackGroups.formats[this.delegate.getSelectedIndex()];
    }

    @Override
    public final int hashCode() {
        // Example: a group hash of 5 and a delegate hash of 2 give 5 + 62 = 67.
        return this.trackGroups.hashCode() + (this.delegate.hashCode() * 31);
    }

    @Override // app.media.tasks.TrackSelection
    public final void setSpeed(float f2) {
        this.delegate.setSpeed(f2);
    }

    @Override // app.media.tasks.TrackSelection
    public final void reset() {
        this.delegate.reset();
    }

    @Override // app.media.tasks.TrackSelection
    public final void refresh() {
        this.delegate.refresh();
    }

    @Override // app.media.tasks.TrackSelection
    public final int indexOf(int i) {
        return this.delegate.indexOf(i);
    }

    @Override // app.media.tasks.TrackSelection
    public final int length() {
        return this.delegate.length();
    }

    public final boolean sameSelector(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SelectorWrapper) && this.delegate.equals(((SelectorWrapper) obj).delegate);
    }
}
