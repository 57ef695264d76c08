package com.dravelio.glasses.home.ai.data.bean;

import com.google.protobuf.ByteString;

/**
 * Prepares a dialogue turn's text for the BLE packet (DialogueSender). Written from its one caller:
 * the bytes go on unchanged and the message tells their size for the log.
 */
public final class BluetoothDataProcessor {

    private BluetoothDataProcessor() {
    }

    public static ProcessResult process(ByteString data) {
        return new ProcessResult(data, "size=" + data.size());
    }

    public static final class ProcessResult {
        public final ByteString processedData;
        public final String message;

        public ProcessResult(ByteString processedData, String message) {
            this.processedData = processedData;
            this.message = message;
        }
    }
}
