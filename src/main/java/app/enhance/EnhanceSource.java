package app.enhance;

import com.dravelio.glasses.home.media.utils.EnhanceOptions;

import java.io.File;

/**
 * A pending photo after its interpolation plan: the file, the plan, the device key it was imported
 * under and whether that device is a BK one (the enhancer's SDK path) or takes the config/LUT path.
 */
public final class EnhanceSource {
    public final File file;
    public final EnhanceOptions options;
    public final String deviceId;
    public final boolean bkDevice;

    public EnhanceSource(File file, EnhanceOptions options, String deviceId, boolean bkDevice) {
        this.file = file;
        this.options = options;
        this.deviceId = deviceId;
        this.bkDevice = bkDevice;
    }
}
