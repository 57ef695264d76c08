package fallback;

import app.enhance.EnhanceSource;
import app.enhance.ImageEnhanceRouter;
import app.simultaneous.SimultaneousFragment;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;

import auth.AuthRequest;
import auth.SharedHolder;

import java.util.function.BooleanSupplier;

/**
 * The checks that queued work asks before it runs, picked by kind: 1 whether the licence query's
 * credentials still hold, 2 and 3 whether a photo's glasses (its EnhanceSource, or its device key)
 * are still the connected ones, 5 whether the dialogue screen still takes input, 6 whether the
 * simultaneous translation screen can still start.
 */
public final class LutFallbackTask implements BooleanSupplier {
    public final Object target;
    public final int kind;

    public LutFallbackTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 1: {
                AuthRequest request = (AuthRequest) this.target;
                return request.valid.get() && SharedHolder.instance.getAuthHeader(request) != null;
            }
            case 2:
                return ImageEnhanceRouter.isCurrentDevice(((EnhanceSource) this.target).deviceId);
            case 3:
                return ImageEnhanceRouter.isCurrentDevice((String) this.target);
            case 5:
                return ((DialogueFragment) this.target).canInteract();
            default:
                return ((SimultaneousFragment) this.target).canStart();
        }
    }
}
