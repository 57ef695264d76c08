/*
 * Describes one cosplay role from the list response. Code, gender, name and description have only
 * getters, so they are filled from the response. The isSelected flag is the one value callers can
 * change, through setSelected.
 */
package com.dravelio.glasses.home.ai.data.bean;

public class CosplayItemBean {
    private String code;
    /**
     * Stored as an int, the same type the voices request sends as its gender query.
     */
    private int gender;
    private String name;
    private String desc;
    private boolean isSelected;

    public final String getCode() {
        return code;
    }

    public final int getGender() {
        return gender;
    }

    public final void setSelected(boolean selected) {
        isSelected = selected;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    public final String getName() {
        return name;
    }

    public final String getDesc() {
        return desc;
    }
}
