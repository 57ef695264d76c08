/*
 * Plain data holder for one voice entry with code, name and description strings, each read and
 * written through plain accessors with no validation.
 */
package com.dravelio.glasses.home.setting.timbre.bean;

public class AiTimbreBean {
    private String code;
    private String name;
    private String description;

    public final String getCode() {
        return this.code;
    }
    public final String getDescription() {
        return this.description;
    }
    public final String getName() {
        return this.name;
    }
    public final void setCode(String str) {
        this.code = str;
    }
    public final void setDescription(String str) {
        this.description = str;
    }
    public final void setName(String str) {
        this.name = str;
    }
}
