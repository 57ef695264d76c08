/*
 * Data holder for a voice list response: a total count and a list of AiTimbreBean entries,
 * readable only through getters.
 */
package com.dravelio.glasses.home.setting.timbre.bean;

import java.util.List;

public class AiTimbreInfo {
    private int total;
    private List<AiTimbreBean> voices;

    public final int getTotal() {
        return this.total;
    }
    public final List getVoices() {
        return this.voices;
    }
}
