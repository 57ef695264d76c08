package waveform;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The PCM layout of a WAV file, read from its RIFF header: the format chunk's channels, sample
 * rate, frame size and sample width, and where the data chunk starts and how long it is.
 */
public final class WavInfo {
    public int channels;
    public int sampleRate;
    public int blockAlign;
    public int bytesPerSample;
    public long dataOffset;
    public long dataSize;
    /** Frames in the data chunk. */
    public long sampleCount;
    public long durationMs;

    /** Reads the header of the WAV file at path; throws IOException when it is not a PCM WAV. */
    public static WavInfo parse(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            file.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new IOException("not a WAV file: " + path);
            }
            WavInfo info = new WavInfo();
            boolean hasFormat = false;
            byte[] chunk = new byte[8];
            // Chunks follow one another, each padded to an even length, until the data chunk.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = readLe(chunk, 4, 4);
                long next = file.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id)) {
                    byte[] format = new byte[16];
                    file.readFully(format);
                    info.channels = (int) readLe(format, 2, 2);
                    info.sampleRate = (int) readLe(format, 4, 4);
                    info.blockAlign = (int) readLe(format, 12, 2);
                    info.bytesPerSample = (int) readLe(format, 14, 2) / 8;
                    hasFormat = true;
                } else if ("data".equals(id)) {
                    if (!hasFormat || info.blockAlign <= 0 || info.sampleRate <= 0) {
                        throw new IOException("no PCM format before the data chunk: " + path);
                    }
                    info.dataOffset = file.getFilePointer();
                    // A size past the end of the file (a recording cut short) counts to the end.
                    info.dataSize = Math.min(size, file.length() - info.dataOffset);
                    info.sampleCount = info.dataSize / info.blockAlign;
                    info.durationMs = info.sampleCount * 1000L / info.sampleRate;
                    return info;
                }
                file.seek(next);
            }
            throw new IOException("no data chunk: " + path);
        }
    }

    private static long readLe(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
