/*
 * Observable view state for one timbre row: name, style, description, a checked flag and zh and en
 * timbre ids. The no-argument constructor leaves them as empty strings, FALSE and 0. The other
 * constructor fills in name, style and description and sets the checked flag from the saved style.
 */
package com.dravelio.glasses.home.setting.timbre.bean;

import app.binding3.ObservableField;


import androidx.lifecycle.ViewModel;

import app.keepalive.AppUtils;

public class AiTimbreItem extends ViewModel {
    public ObservableField name;
    public ObservableField style;
    public ObservableField desc;
    public ObservableField isChecked;
    public ObservableField zhTimbreId;
    public ObservableField enTimbreId;

    public AiTimbreItem() {
        this.name = new ObservableField("");
        this.style = new ObservableField("");
        this.desc = new ObservableField("");
        this.isChecked = new ObservableField(Boolean.FALSE);
        this.zhTimbreId = new ObservableField(Integer.valueOf(0));
        this.enTimbreId = new ObservableField(Integer.valueOf(0));
    }

    public AiTimbreItem(String name, String style, String desc) {
        this.name = new ObservableField("");
        this.style = new ObservableField("");
        this.desc = new ObservableField("");
        this.isChecked = new ObservableField(Boolean.FALSE);
        this.zhTimbreId = new ObservableField(Integer.valueOf(0));
        this.enTimbreId = new ObservableField(Integer.valueOf(0));
        // The fields are created with defaults first and then set, so none of them is ever null,
        // even when an argument is.
        this.name.set(name);
        this.style.set(style);
        this.desc.set(desc);
        // The row starts checked only when the saved AI style equals this style; for example, a
        // saved "calm" and a style of "calm" give true, while a style of "bright" gives false.
        this.isChecked.set(AppUtils.getSavedAiStyle().equals(style));
    }
}
