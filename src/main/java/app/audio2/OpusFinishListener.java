/*
 * Forwards the decoder's thread-finish callback to one of four static OpusManager entry points,
 * passing the stored manager and the finished thread's id; the entry point is chosen by the kind
 * fixed at construction.
 */
package app.audio2;

import com.jieli.jl_audio_decode.callback.OnThreadFinishListener;
import com.jieli.jl_audio_decode.opus.OpusManager;

public final class OpusFinishListener implements OnThreadFinishListener {
    public final int kind;
    public final OpusManager manager;

    public OpusFinishListener(OpusManager target, int kind) {
        this.kind = kind;
        this.manager = target;
    }

    @Override
    public final void onThreadFinish(long id) {
        // Kinds 0, 1 and 2 each have their own branch; any other value, negatives included, takes
        // the default branch.
        switch (kind) {
            case 0:
                OpusManager.a(this.manager, id);
                break;
            case 1:
                OpusManager.d(this.manager, id);
                break;
            case 2:
                OpusManager.b(this.manager, id);
                break;
            default:
                OpusManager.e(this.manager, id);
                break;
        }
    }
}
