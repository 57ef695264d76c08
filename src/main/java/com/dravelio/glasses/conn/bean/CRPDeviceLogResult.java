/*
 * Immutable outcome of reading a device log: the saved image and text files, the image checksum,
 * the parsed records, and the state of clearing the log afterwards. When clearing has a problem,
 * an Error can name the Stage reached, a Reason, and an optional device status. Each Record
 * carries a flash offset, a sequence number, a truncation flag and its text.
 */
package com.dravelio.glasses.conn.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CRPDeviceLogResult {
    private final File imageFile;
    private final File textFile;
    /**
     * A long holds any unsigned 32-bit value without the sign flip an int would give.
     */
    private final long imageCrc32;
    private final List<Record> records;
    private final ClearState clearState;
    /**
     * Not checked against clearState. The constructor stores whatever pair it is given, including
     * null.
     */
    private final Error clearError;

    public CRPDeviceLogResult(
            File imageFile,
            File textFile,
            long imageCrc32,
            List<Record> records,
            ClearState clearState,
            Error clearError
    ) {
        this.imageFile = imageFile;
        this.textFile = textFile;
        this.imageCrc32 = imageCrc32;
        // Copies the caller's list and wraps it read-only, so later changes to the argument do not
        // show here and getRecords cannot modify it. A null list throws NullPointerException from
        // the ArrayList copy.
        this.records = Collections.unmodifiableList(new ArrayList<>(records));
        this.clearState = clearState;
        this.clearError = clearError;
    }

    public Error getClearError() {
        return clearError;
    }

    public ClearState getClearState() {
        return clearState;
    }

    public long getImageCrc32() {
        return imageCrc32;
    }

    public File getImageFile() {
        return imageFile;
    }

    public List<Record> getRecords() {
        return records;
    }

    public File getTextFile() {
        return textFile;
    }

    public enum ClearState {
        CLEARED,
        FAILED,
        UNKNOWN
    }

    public enum Reason {
        BUSY,
        UNSUPPORTED,
        DISCONNECTED,
        RECONNECT_REQUIRED,
        INVALID_ARGUMENT,
        TIMEOUT,
        TRANSPORT,
        DEVICE,
        PROTOCOL,
        CRC,
        UTF8,
        LOCAL_IO
    }

    public static final class Error {
        private final Stage stage;
        private final Reason reason;
        /**
         * Boxed so that no status can be held as null, separate from every numeric code, including
         * 0.
         */
        private final Integer deviceStatus;

        public Error(Stage stage, Reason reason, Integer deviceStatus) {
            this.stage = stage;
            this.reason = reason;
            this.deviceStatus = deviceStatus;
        }

        public Integer getDeviceStatus() {
            return deviceStatus;
        }

        public Reason getReason() {
            return reason;
        }

        public Stage getStage() {
            return stage;
        }
    }

    public static final class Record {
        private final int flashOffset;
        private final long sequence;
        private final boolean truncated;
        private final String text;

        public Record(int flashOffset, long sequence, boolean truncated, String text) {
            this.flashOffset = flashOffset;
            this.sequence = sequence;
            this.truncated = truncated;
            this.text = text;
        }

        public final boolean isTruncated() {
            return truncated;
        }

        public int getFlashOffset() {
            return flashOffset;
        }

        public long getSequence() {
            return sequence;
        }

        public String getText() {
            return text;
        }
    }

    public enum Stage {
        WAITING,
        START,
        READ,
        VERIFY,
        SAVE,
        FINISH,
        CANCEL
    }
}
