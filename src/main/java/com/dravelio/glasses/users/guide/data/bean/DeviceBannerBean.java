/*
 * Holds the banner response: a status string and the list of banner entries to show.
 */
package com.dravelio.glasses.users.guide.data.bean;

import android.text.TextUtils;

import java.util.List;

public class DeviceBannerBean {

    private String status;
    private List<DataBean> data;

    /**
     * Compares against the exact string "ok", so a null or differently-cased status counts as not
     * OK.
     */
    public boolean isStatusOk() {
        return TextUtils.equals("ok", status);
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One banner. The id is parsed but has no getter; the other fields are exposed as strings.
     */
    public static class DataBean {

        private int id;
        private String image_url;
        private String jump_type;
        private String jump_url;
        private String subtitle;

        public String getImageUrl() {
            return image_url;
        }

        public String getJumpType() {
            return jump_type;
        }

        public String getJumpUrl() {
            return jump_url;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
