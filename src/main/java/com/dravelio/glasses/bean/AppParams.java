/*
 * Bundles nine request values, including the device id, firmware, language and several show flags,
 * all private and set once. The constructor takes them in a different order from the field
 * declarations, so callers must follow its parameter order.
 */
package com.dravelio.glasses.bean;

public class AppParams {
    private String deviceId;
    private String firmware;
    private String lang;
    private int questionType;
    private String broadcast;
    private String app;
    private boolean orderShow;
    private boolean faqsTypeShow;
    private boolean emailShow;


    public AppParams(String lang, int questionType, String app, boolean orderShow, boolean faqsTypeShow, String deviceId, String firmware, String broadcast, boolean emailShow) {
        this.lang = lang;
        this.questionType = questionType;
        this.app = app;
        this.orderShow = orderShow;
        this.faqsTypeShow = faqsTypeShow;
        this.deviceId = deviceId;
        this.firmware = firmware;
        this.broadcast = broadcast;
        this.emailShow = emailShow;
    }
}
