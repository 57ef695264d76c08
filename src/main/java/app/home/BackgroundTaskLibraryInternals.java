package app.home;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import app.lottie.CompositionLoader;
import app.lottie.CompositionResult;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Library code that R8 merged into {@link BackgroundTask}: Lottie's own LottieAnimationView asset
 * composition load (mode 3), served by lottie; nothing in the app creates this mode, so this file
 * stays out of the build (build/excluded.txt).
 */
public final class BackgroundTaskLibraryInternals implements Callable {
    public final int mode;
    public final Object target;
    public final Object argument;

    public BackgroundTaskLibraryInternals(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 3: {
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.target;
                boolean cached = lottieAnimationView.m;
                String assetName = (String) this.argument;
                CompositionResult compositionResult;
                // Only when the view's flag is set is the composition loaded under the key
                // "asset_" plus the asset name; otherwise the key is null.
                if (cached) {
                    Context context = lottieAnimationView.getContext();
                    HashMap cache = CompositionLoader.cache;
                    compositionResult = CompositionLoader.load(context, assetName, "asset_" + assetName);
                } else {
                    compositionResult = CompositionLoader.load(lottieAnimationView.getContext(), assetName, null);
                }
                return compositionResult;
            }
        }
        return null;
    }
}
