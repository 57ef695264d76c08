/*
 * Holds state for the keep-alive settings screen: a LiveData, a raw item list and KeepAliveItem
 * rows. createItem copies its six arguments into an item's plain fields. An item's observable
 * checkedState and enabledState both start at FALSE, and nothing here syncs them from checked or
 * enabled.
 */
package com.dravelio.glasses.home.setting.keepalive;

import app.binding3.ObservableField;

import androidx.core.content.ContextCompat;


import app.util4.ImageBackupUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class KeepAliveViewModel extends ViewModel {
    public final MutableLiveData liveData = new MutableLiveData();
    public final ArrayList items = new ArrayList<>();

    public static class KeepAliveItem extends ViewModel {
        public String title;
        public boolean checked;
        public String subtitle;
        public boolean enabled;
        public String iconUrl;
        public String url;
        /**
         * These observables are separate from the checked and enabled booleans, so setting one
         * does not update the other.
         */
        public final ObservableField checkedState = new ObservableField(Boolean.FALSE);
        public final ObservableField enabledState = new ObservableField(Boolean.FALSE);

        public KeepAliveItem() {
        }
    }

    /**
     * The arguments are only copied, with no null checks, so any of the strings may be null.
     */
    public static KeepAliveItem createItem(String title, String subtitle, String iconUrl, String url, boolean checked, boolean enabled) {
        KeepAliveItem item = new KeepAliveItem();
        item.title = title;
        item.checked = checked;
        item.subtitle = subtitle;
        item.enabled = enabled;
        item.iconUrl = iconUrl;
        item.url = url;
        return item;
    }

    /**
     * Resolves through ImageBackupUtils.appContext, so that field must be set before this is called.
     */
    public static String getString(int resId) {
        return ContextCompat.getString(ImageBackupUtils.appContext.getApplicationContext(), resId);
    }
}
