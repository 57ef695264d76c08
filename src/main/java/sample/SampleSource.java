package sample;

/**
 * A source of audio samples: its format, its channel count (-1 when unknown) and the next sample.
 */
public interface SampleSource {
    int getFormat();

    int getChannels();

    int readSample();
}
