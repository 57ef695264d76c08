/*
 * Marks a finished text-to-speech playback: type is always initialised to TTS_END.
 */
package com.dravelio.glasses.ai.tts;

public class TTSStateInfo {

    public static final String TTS_END = "tts_end"; //TTS播放完成

    // TTS结束
    private String type = TTS_END;
}
