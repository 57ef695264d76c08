/*
 * Declares the Retrofit service for the device guide's remote config: three GET calls, each
 * returning an RxJava Observable of a parsed bean. It also builds absolute preview URLs from a
 * base URL and fixed path prefixes. ScanDeviceBean appends a firmware type or a device name to
 * these prefixes to get the image or video address for a scanned device.
 */
package com.dravelio.glasses.users.guide.data.api;


import app.binding.AiConfigHelper;

import com.dravelio.glasses.users.guide.data.bean.DeviceBannerBean;
import com.dravelio.glasses.users.guide.data.bean.DeviceConfigBean;
import com.dravelio.glasses.users.guide.data.bean.WhitelistBean;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

import text.StringUtils;

public interface ConfigApiStores {
    /**
     * Interface constants are static and final, so the config is read once, when this interface is
     * first initialized. Later changes to the config do not reach these URLs.
     */
    public static final String BASE_URL = AiConfigHelper.getConfig().getBaseUrl();
    /**
     * Each prefix ends in a slash, so the caller appends its key directly. For example, firmware
     * type X yields BASE_URL + "api/v1/device-config/preview/name/X".
     */
    public static final String DEVICE_FIRMWARE_PREVIEW_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/preview/name/");
    public static final String DEVICE_NAME_PREVIEW_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/preview/model/");
    public static final String DEVICE_NAME_PREVIEW_VIDEO_URL = StringUtils.concat(BASE_URL, "api/v1/device-config/video/model/");

    /**
     * Value to pass as the position argument of requestDeviceBanner.
     */
    public static final String BANNER_POSITION_HOME = "home";

    /**
     * Takes no parameters. The list in the response is returned as plain strings.
     */
    @GET("api/v1/device-config/broadcasts")
    public Observable<WhitelistBean> requestWhitelist();

    /**
     * All three version strings go into the query string, so a caller passes whatever values the
     * device reported.
     */
    @GET("api/v1/device-config")
    public Observable<DeviceConfigBean> requestDeviceConfig(
            @Query(value = "version_name") String versionName,
            @Query(value = "release_version") String releaseVersion,
            @Query(value = "allwin_version") String allwinVersion
    );

    /**
     * Returns banners filtered by app version, page position and language.
     */
    @GET("api/v1/banner")
    public Observable<DeviceBannerBean> requestDeviceBanner(
            @Query(value = "version_name") String versionName,
            @Query(value = "position") String position, // 横幅位置，如 home
            @Query(value = "language") String language
    );
}
