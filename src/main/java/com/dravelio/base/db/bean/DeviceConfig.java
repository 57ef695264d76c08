/*
 * Carries one device's configuration as eighteen string fields, each with one matching getter and
 * one matching setter, and no other logic. Every value is kept as raw text, including ones with
 * numeric-sounding names such as energyThreshold, cameraPixels and cameraSize, so any parsing or
 * checking falls to the code that reads them. No setter reads or changes another field, so the
 * object can be filled in any order. A field that was never set reads as null, with the single
 * exception of firmwareType.
 */
package com.dravelio.base.db.bean;

public class DeviceConfig {
    private String name;
    private String photoCfg;
    private String photoCfgAllwinnerVersion;
    private String photoLut;
    /**
     * Stored as one opaque string; whatever structure it has is not examined here.
     */
    private String feature;
    /**
     * Held as text rather than a number, so a value such as "0.5" has to be parsed by whoever
     * reads it, and null here only means no value was stored.
     */
    private String energyThreshold;
    // 展示视频
    private String displayVideo;
    private String cameraSize;
    // 预览视频
    private String previewUrl;
    private String bkVideoDiff;
    /**
     * The normal and portrait diff values are independent fields; setting one never touches the
     * other, so a caller needing both orientations must set each.
     */
    private String bkVideoDiffPortrait;
    private String cameraValue;
    private String cameraPixels;
    private String pictureDiffPortrait;
    /**
     * The two stabilization calibration strings likewise form a normal/portrait pair kept
     * separately.
     */
    private String cameraStabilizationCalibAndroid;
    private String cameraStabilizationCalibPortraitAndroid;
    private String videoType;
    /**
     * The only field with a default: it starts as an empty string while every other field starts
     * as null, so an "unset" check here is isEmpty() rather than a null test.
     */
    private String firmwareType = "";

    public final void setEnergyThreshold(String energyThreshold) {
        this.energyThreshold = energyThreshold;
    }

    public final void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * No null check, so passing null replaces the empty-string default with null.
     */
    public final void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhotoCfg(String photoCfg) {
        this.photoCfg = photoCfg;
    }

    public final void setPhotoCfgAllwinnerVersion(String photoCfgAllwinnerVersion) {
        this.photoCfgAllwinnerVersion = photoCfgAllwinnerVersion;
    }

    public final void setPhotoLut(String photoLut) {
        this.photoLut = photoLut;
    }

    public final void setPictureDiffPortrait(String pictureDiffPortrait) {
        this.pictureDiffPortrait = pictureDiffPortrait;
    }

    public final void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public final void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public final String getBkVideoDiff() {
        return this.bkVideoDiff;
    }

    public final String getBkVideoDiffPortrait() {
        return this.bkVideoDiffPortrait;
    }

    public final String getCameraPixels() {
        return this.cameraPixels;
    }

    public final String getCameraSize() {
        return this.cameraSize;
    }

    public final String getCameraStabilizationCalibAndroid() {
        return this.cameraStabilizationCalibAndroid;
    }

    public final String getCameraStabilizationCalibPortraitAndroid() {
        return this.cameraStabilizationCalibPortraitAndroid;
    }

    public final String getCameraValue() {
        return this.cameraValue;
    }

    public final String getDisplayVideo() {
        return this.displayVideo;
    }

    public final String getEnergyThreshold() {
        return this.energyThreshold;
    }

    public final String getFeature() {
        return this.feature;
    }

    public final String getFirmwareType() {
        return this.firmwareType;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhotoCfg() {
        return this.photoCfg;
    }

    public final String getPhotoCfgAllwinnerVersion() {
        return this.photoCfgAllwinnerVersion;
    }

    public final String getPhotoLut() {
        return this.photoLut;
    }

    public final String getPictureDiffPortrait() {
        return this.pictureDiffPortrait;
    }

    public final String getPreviewUrl() {
        return this.previewUrl;
    }

    public final String getVideoType() {
        return this.videoType;
    }

    public final void setBkVideoDiff(String bkVideoDiff) {
        this.bkVideoDiff = bkVideoDiff;
    }

    public final void setBkVideoDiffPortrait(String bkVideoDiffPortrait) {
        this.bkVideoDiffPortrait = bkVideoDiffPortrait;
    }

    public final void setCameraPixels(String cameraPixels) {
        this.cameraPixels = cameraPixels;
    }

    public final void setCameraSize(String cameraSize) {
        this.cameraSize = cameraSize;
    }

    public final void setCameraStabilizationCalibAndroid(String cameraStabilizationCalibAndroid) {
        this.cameraStabilizationCalibAndroid = cameraStabilizationCalibAndroid;
    }

    public final void setCameraStabilizationCalibPortraitAndroid(String cameraStabilizationCalibPortraitAndroid) {
        this.cameraStabilizationCalibPortraitAndroid = cameraStabilizationCalibPortraitAndroid;
    }

    public final void setCameraValue(String cameraValue) {
        this.cameraValue = cameraValue;
    }

    public final void setDisplayVideo(String displayVideo) {
        this.displayVideo = displayVideo;
    }
}
