package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

/**
 * Told of the teleprompter's traffic from the glasses: audio frames, the prompter configuration
 * and its play state.
 */
public interface CRPZalvalixListener {
    void onZalvalixAudio(byte[] data);

    void onZalvalixConfig(TeleInfo info);

    void onZalvalixState(TelePlayStateInfo info);
}
