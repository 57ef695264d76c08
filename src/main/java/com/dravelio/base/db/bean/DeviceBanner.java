/*
 * Holds one banner entry as plain strings plus an integer id. Callers fill it through setters and
 * read it back through getters, and there is no constructor, so every string field stays null
 * until its setter is called.
 */
package com.dravelio.base.db.bean;

public class DeviceBanner {
    /**
     * The id is public and has no getter or setter, so callers read and write the field directly;
     * it is 0 until assigned.
     */
    public int id;
    private String type;
    private String preview;
    private String url;
    private String title;
    private String firmwareType;

    public final String getFirmwareType() {
        return this.firmwareType;
    }

    public final String getPreview() {
        return this.preview;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

}
