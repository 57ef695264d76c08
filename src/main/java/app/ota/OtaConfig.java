package app.ota;

import markdown.block.BlockConfig;

/**
 * Shared default block configuration.
 */
public abstract class OtaConfig {

    /**
     * Built once at class load and shared; its fields are assignable, so changes reach every user.
     */
    public static final BlockConfig defaultConfig;

    static {
        BlockConfig config = new BlockConfig();
        config.source = null;
        config.start = 0;
        config.enabled = true;
        config.limit = 20;
        defaultConfig = config;
    }
}
