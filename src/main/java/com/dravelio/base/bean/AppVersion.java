/*
 * Carries the fields of an app update description: download url, channel list, intent type,
 * version name and code, update type and detail text. Only the url, version name, update type and
 * detail have getters.
 */
package com.dravelio.base.bean;

import java.util.List;

public class AppVersion {

    private String android_url;
    private List<String> channel;
    private int intent_type;
    private String version_name;
    private int version_code;
    private int update_type;
    private String detail;

    /**
     * Stores every argument as given, so the channel list is kept by reference.
     */
    public AppVersion(String android_url, List<String> channel, int intent_type, String version_name, int version_code, int update_type, String detail) {
        this.android_url = android_url;
        this.channel = channel;
        this.intent_type = intent_type;
        this.version_name = version_name;
        this.version_code = version_code;
        this.update_type = update_type;
        this.detail = detail;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public String getDetail() {
        return detail;
    }
}
