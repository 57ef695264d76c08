/*
 * Groups one ColorsConfig and one OtherConfig into a single object, set once by the constructor.
 */
package com.dravelio.glasses.bean;

public class HelpConfig {

    public HelpConfig(ColorsConfig colorsConfig, OtherConfig otherConfig) {
        this.colorsConfig = colorsConfig;
        this.otherConfig = otherConfig;
    }

    private ColorsConfig colorsConfig;
    private OtherConfig otherConfig;
}
