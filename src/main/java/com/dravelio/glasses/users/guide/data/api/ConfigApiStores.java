package com.dravelio.glasses.users.guide.data.api;


import app.binding.AiConfigHelper;

import com.dravelio.glasses.users.guide.data.bean.DeviceBannerBean;
import com.dravelio.glasses.users.guide.data.bean.DeviceConfigBean;
import com.dravelio.glasses.users.guide.data.bean.WhitelistBean;

import hf.f_2;
import hf.t_2;

import util.StringUtils;

public interface ConfigApiStores {
    /**
     * BASE_URL is read once when the interface is initialised, and the URL constants below are
     * built from it at that moment, so a later change to the base URL does not reach them.
     */
    public static final String BASE_URL = AiConfigHelper.INSTANCE.getBaseUrl();
    /**
     * These three URLs end with "/" so that ScanDeviceBean can append a firmware type or device
     * name directly.
     */
    public static final String DEVICE_FIRMWARE_PREVIEW_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/preview/name/");
    public static final String DEVICE_NAME_PREVIEW_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/preview/model/");
    public static final String DEVICE_NAME_PREVIEW_VIDEO_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/video/model/");

    /**
     * The value passed as the position argument of requestDeviceBanner for the home screen.
     */
    public static final String BANNER_POSITION_HOME = "home";

    @f_2("api/v1/device-config/broadcasts")
    public h<WhitelistBean> requestWhitelist();

    @f_2("api/v1/device-config")
    public h<DeviceConfigBean> requestDeviceConfig(
            @t_2(value = "version_name") String versionName,
            @t_2(value = "release_version") String releaseVersion,
            @t_2(value = "allwin_version") String allwinVersion
    );

    @f_2("api/v1/banner")
    public h<DeviceBannerBean> requestDeviceBanner(
            @t_2(value = "version_name") String versionName,
            @t_2(value = "position") String position, // 横幅位置，如 home
            @t_2(value = "language") String language
    );
}
