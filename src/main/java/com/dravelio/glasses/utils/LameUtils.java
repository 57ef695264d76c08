/*
 * Loads native-lib on first class use and exposes its two native static methods.
 */
package com.dravelio.glasses.utils;

public class LameUtils {
    static {
        System.loadLibrary("native-lib");
    }

    public native static String getVersion();

    public native static int pcmTomp3(String pcmPath, String mp3Path, int sampleRate, int channels);
}
