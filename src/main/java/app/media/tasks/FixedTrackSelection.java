/*
 * Resolves a set of track indices from one TrackGroup into formats, sorts them, and keeps two
 * parallel arrays: the sorted formats and each one's position in the group. The getters read these
 * arrays by sorted position, and entry 0 is the one reported as selected. Equality and hashing use
 * only the group and the index array. A static helper splits a total of values into per-builder
 * bandwidth shares.
 */
package app.media.tasks;

import androidx.media3.common.Format;

import lists.ListBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.media3.common.TrackGroup;

import lut.SortComparator;

import app.firmware.ota.ImageFileChecker;

public final class FixedTrackSelection implements TrackSelection {
    public int cachedHash;
    public final int length;
    public final Format[] formats;
    public final int[] formatIndices;
    public final int type;
    public final TrackGroup trackGroup;

    /**
     * trackIndices must be non-empty, since that is the condition passed to checkArgument; an
     * index repeated in it yields the same Format twice.
     */
    public FixedTrackSelection(int type, TrackGroup trackGroupArray, int[] trackIndices) {
        this.type = type;
        ImageFileChecker.checkArgument(trackIndices.length > 0);
        this.trackGroup = trackGroupArray;
        int length = trackIndices.length;
        this.length = length;
        this.formats = new Format[length];
        for (int i = 0; i < trackIndices.length; i++) {
            this.formats[i] = trackGroupArray.getFormat(trackIndices[i]);
        }
        // Once sorted, formats[i] no longer lines up with trackIndices[i], so group positions are
        // recomputed below.
        Arrays.sort(this.formats, new SortComparator(3));
        this.formatIndices = new int[this.length];
        for (int i = 0; i < this.length; i++) {
            // Position of the same format instance in the group, or -1
            int index = -1;
            for (int j = 0; j < trackGroupArray.length; j++) {
                // Comparison is by reference, so the first group position holding that exact
                // instance wins; a duplicated index maps both entries to one position.
                if (this.formats[i] == trackGroupArray.getFormat(j)) {
                    index = j;
                    break;
                }
            }
            this.formatIndices[i] = index;
        }
        long[] estimates = new long[this.length];
    }

    private void resetState() {
    }

    private void adjustSpeed(float f) {
    }

    private void releaseResources() {
    }

    public final void setVolume(float f) {
    }

    public final void onStart() {
    }

    public final void onStop() {
    }

    @Override
    public void enable() {
        int i = this.type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Type and the formats array are ignored: an equal group with the same index order makes
        // two selections equal.
        if (obj != null && getClass() == obj.getClass()) {
            FixedTrackSelection fixedTrackSelection = (FixedTrackSelection) obj;
            if (this.trackGroup.equals(fixedTrackSelection.trackGroup) && Arrays.equals(this.formatIndices, fixedTrackSelection.formatIndices)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Format getFormat(int i) {
        return this.formats[i];
    }

    @Override
    public final int getIndexInTrackGroup(int i) {
        return this.formatIndices[i];
    }

    @Override
    public final Format getSelectedFormat() {
        return this.formats[0];
    }

    @Override
    public final int getSelectedIndex() {
        return this.formatIndices[0];
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return this.trackGroup;
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a hash that really is zero is recomputed on every call.
        // Example: formatIndices {2, 0} gives 31*(31+2)+0 = 1023, plus 31 times the group hash.
        if (this.cachedHash == 0) {
            this.cachedHash = Arrays.hashCode(this.formatIndices) + (this.trackGroup.hashCode() * 31);
        }
        return this.cachedHash;
    }

    @Override
    public final int indexOf(int i) {
        // Returns the sorted position, not the position in trackIndices, or -1 when that group
        // index is not selected.
        for (int j = 0; j < this.length; j++) {
            if (this.formatIndices[j] == i) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public final int length() {
        return this.formatIndices.length;
    }

    @Override
    public void onDisable() {
        int i = this.type;
    }

    @Override
    public void onPlaybackSpeedChanged(float f) {
        int i = this.type;
    }

    @Override
    public final void setPlaying(boolean z) {
    }

    /**
     * Builders and values pair by position, so builders must not outnumber values; null builders
     * are skipped. Values {3, 1} give shares (4, 3) and (4, 1).
     */
    public static void notifyBandwidth(ArrayList<ListBuilder> builders, long[] values) {
        long total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        for (int i = 0; i < builders.size(); i++) {
            ListBuilder builder = builders.get(i);
            if (builder != null) {
                builder.add(new BandwidthShare(total, values[i]));
            }
        }
    }
}
