/*
 * Builds one shared TransferState when the class loads: no bytes, index 0, marked ready, chunk
 * size 20.
 */
package app.ota;

import markdown.block.TransferState;

/**
 * Shared default block configuration.
 */
public abstract class OtaConfig {

    public static final TransferState defaultConfig;

    static {
        TransferState config = new TransferState();
        config.bytes = null;
        config.index = 0;
        config.ready = true;
        config.chunkSize = 20;
        defaultConfig = config;
    }
}
