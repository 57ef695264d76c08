/*
 * Hands back the audio version as a String through its only method.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPAudioVersionCallback {

    void onAudioVersion(String version);

}
