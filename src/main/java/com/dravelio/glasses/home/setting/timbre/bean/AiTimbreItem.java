package com.dravelio.glasses.home.setting.timbre.bean;

import Z.o;

import androidx.lifecycle.ViewModel;

import app.keepalive.AppUtils;

public class AiTimbreItem extends ViewModel {
    public o name;
    public o style;
    public o desc;
    public o isChecked;
    public o zhTimbreId;
    public o enTimbreId;

    /**
     * Every field starts empty, false or 0, so bound views never get a null value.
     */
    public AiTimbreItem() {
        this.name = new o("");
        this.style = new o("");
        this.desc = new o("");
        this.isChecked = new o(Boolean.FALSE);
        this.zhTimbreId = new o(Integer.valueOf(0));
        this.enTimbreId = new o(Integer.valueOf(0));
    }

    public AiTimbreItem(String name, String style, String desc) {
        this.name = new o("");
        this.style = new o("");
        this.desc = new o("");
        this.isChecked = new o(Boolean.FALSE);
        this.zhTimbreId = new o(Integer.valueOf(0));
        this.enTimbreId = new o(Integer.valueOf(0));
        this.name.g(name);
        this.style.g(style);
        this.desc.g(desc);
        // Checked only when style equals the saved AI style, which must not be null; both timbre
        // ids stay 0 here.
        this.isChecked.g(AppUtils.getSavedAiStyle().equals(style));
    }
}
