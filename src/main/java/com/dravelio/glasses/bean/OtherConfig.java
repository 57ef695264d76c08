package com.dravelio.glasses.bean;

import json.JsonKey;

public class OtherConfig {
    public OtherConfig(String radius1, String radius2, String radius3, String radius4, String shadow1) {
        this.radius1 = radius1;
        this.radius2 = radius2;
        this.radius3 = radius3;
        this.radius4 = radius4;
        this.shadow1 = shadow1;
    }

    @JsonKey(value = "radius_1")
    private String radius1;

    @JsonKey(value = "radius_2")
    private String radius2;

    @JsonKey(value = "radius_3")
    private String radius3;

    @JsonKey(value = "radius_4")
    private String radius4;

    @JsonKey(value = "shadow_1")
    private String shadow1;
}
