package app.callback;

import android.content.Context;

import app.enhance.AwImageEnhancer;
import com.dravelio.glasses.home.media.utils.EnhanceOptions;

import java.io.File;

/**
 * Kind 1: one image's enhancement, run by the enhancer's worker under the image's cache stamp
 * (AwImageEnhancer.runEnhancement). bk says whether it came by the BK route; it is only logged by
 * the task that runs this.
 */
public final class AwImageEnhanceTask implements Runnable {
    public final AwImageEnhancer owner;
    public final Context context;
    public final File image;
    public final EnhanceOptions options;
    public final String deviceKey;
    public final boolean bk;
    public final int kind;

    public AwImageEnhanceTask(AwImageEnhancer owner, Context context, File image, EnhanceOptions options, String deviceKey, boolean bk, int kind) {
        this.owner = owner;
        this.context = context;
        this.image = image;
        this.options = options;
        this.deviceKey = deviceKey;
        this.bk = bk;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AwImageEnhancer.runEnhancement(context, image, options, deviceKey);
    }
}
