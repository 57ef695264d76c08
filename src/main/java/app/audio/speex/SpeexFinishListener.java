/*
 * Routes a finished-thread callback to one of three static SpeexManager methods, chosen by the
 * mode fixed at construction, passing the stored manager and the finished thread's id.
 */
package app.audio.speex;

import com.jieli.jl_audio_decode.callback.OnThreadFinishListener;
import com.jieli.jl_audio_decode.speex.SpeexManager;

public final class SpeexFinishListener implements OnThreadFinishListener {

    public final int mode;
    public final SpeexManager manager;

    public SpeexFinishListener(SpeexManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onThreadFinish(long id) {
        // Modes 0 and 1 each have their own target; any other mode, such as 2 or -1, falls to the
        // default branch.
        switch (this.mode) {
            default: {
                SpeexManager.b(this.manager, id);
                return;
            }
            case 1: {
                SpeexManager.c(this.manager, id);
                return;
            }
            case 0: {
                SpeexManager.a(this.manager, id);
                return;
            }
        }
    }
}
