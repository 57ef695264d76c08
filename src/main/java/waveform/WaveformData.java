package waveform;

import java.util.ArrayList;

/** A recording's waveform: its duration and one RMS level (0..1) per bar. */
public final class WaveformData {
    public final long durationMs;
    public final ArrayList<Float> samples;

    public WaveformData(long durationMs, ArrayList<Float> samples) {
        this.durationMs = durationMs;
        this.samples = samples;
    }
}
