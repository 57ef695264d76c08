// Stand-in for JieLi's jl_audio_decode (not served by any registry): the Speex decoder, of which
// the app only holds the worker-thread finish hooks.
package com.jieli.jl_audio_decode.speex;

public class SpeexManager {
    private volatile long workerId = -1;

    private static void finish(SpeexManager manager, long threadId) {
        if (manager != null && manager.workerId == threadId) {
            manager.workerId = -1;
        }
    }

    public static void a(SpeexManager manager, long threadId) {
        finish(manager, threadId);
    }

    public static void b(SpeexManager manager, long threadId) {
        finish(manager, threadId);
    }

    public static void c(SpeexManager manager, long threadId) {
        finish(manager, threadId);
    }
}
