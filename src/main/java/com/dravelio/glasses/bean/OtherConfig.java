/*
 * Holds four radius strings and one shadow string, which Gson reads from the JSON keys radius_1
 * through radius_4 and shadow_1. The values are stored as given and not parsed.
 */
package com.dravelio.glasses.bean;

import com.google.gson.annotations.SerializedName;

public class OtherConfig {
    public OtherConfig(String radius1, String radius2, String radius3, String radius4, String shadow1) {
        this.radius1 = radius1;
        this.radius2 = radius2;
        this.radius3 = radius3;
        this.radius4 = radius4;
        this.shadow1 = shadow1;
    }

    @SerializedName(value = "radius_1")
    private String radius1;

    @SerializedName(value = "radius_2")
    private String radius2;

    @SerializedName(value = "radius_3")
    private String radius3;

    @SerializedName(value = "radius_4")
    private String radius4;

    @SerializedName(value = "shadow_1")
    private String shadow1;
}
