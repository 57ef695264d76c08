/*
 * Holds the device-config response: a success flag plus one data object. That object carries media
 * links, the software version name, supported feature names, camera calibration values and an
 * integer threshold list for one device.
 */
package com.dravelio.glasses.users.guide.data.bean;

import java.util.List;

public class DeviceConfigBean {

    /**
     * A caller should check this flag before reading data. When it is false, the data may be
     * absent.
     */
    private boolean success;

    /**
     * Stays null if the response carries no data object.
     */
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Field names keep the snake_case response keys, while the getters expose camelCase names. The
     * id field has no getter.
     */
    public static class DataBean {

        private int id;
        private String bk_video_diff;
        private String bk_video_diff_portrait;
        private String broadcast;
        private CameraBean camera;
        private String display_video;
        private String preview;
        private String soft_version_name;
        /**
         * Feature names as given by the server. This is null, not empty, when the key is missing.
         */
        private List<String> supported_features;
        private String video_type;
        private String photo_cfg;
        private String photo_lut;
        private String picture_diff_portrait;
        /**
         * Calibration strings for Android in two orientations, read separately from the photo and
         * video fields.
         */
        private String camera_stabilization_calib_android;
        private String camera_stabilization_calib_portrait_android;
        /**
         * Each entry is a boxed Integer, so a caller that unboxes must expect null for a missing
         * list.
         */
        private List<Integer> energy_threshold;

        public String getBkVideoDiff() {
            return bk_video_diff;
        }

        public String getBkVideoDiffPortrait() {
            return bk_video_diff_portrait;
        }

        public String getBroadcast() {
            return broadcast;
        }

        public CameraBean getCamera() {
            return camera;
        }

        public String getDisplayVideo() {
            return display_video;
        }

        public String getPreview() {
            return preview;
        }

        public String getSoftVersionName() {
            return soft_version_name;
        }

        public List<String> getSupportedFeatures() {
            return supported_features;
        }

        public String getVideoType() {
            return video_type;
        }

        public String getPhotoCfg() {
            return photo_cfg;
        }

        public String getPhotoLut() {
            return photo_lut;
        }

        public String getPictureDiffPortrait() {
            return picture_diff_portrait;
        }

        public String getCameraStabilizationCalibAndroid() {
            return camera_stabilization_calib_android;
        }

        public String getCameraStabilizationCalibPortraitAndroid() {
            return camera_stabilization_calib_portrait_android;
        }

        public List<Integer> getEnergyThreshold() {
            return energy_threshold;
        }
    }

    /**
     * The camera block nested in DataBean. All three values stay strings, with no parsing to
     * numbers.
     */
    public static class CameraBean {

        private String pixels;
        private String size;
        private String value;

        public String getPixels() {
            return pixels;
        }

        public String getSize() {
            return size;
        }

        public String getValue() {
            return value;
        }
    }
}
