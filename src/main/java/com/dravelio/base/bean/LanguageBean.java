/*
 * Holds a language code, its display text and an int cmd, with no accessors.
 */
package com.dravelio.base.bean;

public class LanguageBean {
    private String code;
    private String text;
    private int cmd;

    public LanguageBean() {
    }

    public LanguageBean(String code, String text, int cmd) {
        this.code = code;
        this.text = text;
        this.cmd = cmd;
    }
}
