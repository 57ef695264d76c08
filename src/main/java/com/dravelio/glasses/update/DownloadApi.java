package com.dravelio.glasses.update;

import app.net.ResponseBody2;
import app.rx.Observable;

import http.GET;
import http.Query;
import http.Streaming;
import http.Url;

public interface DownloadApi {
    /**
     * Takes a complete URL per call and returns the body as a stream.
     */
    @GET
    @Streaming
    Observable<ResponseBody2> downloadFile(@Url String url);

    /**
     * All five arguments are sent as query parameters.
     */
    @GET("/check-updates/android")
    Observable<AppVersion> getAppVersionInfo(@Query("key") String key, @Query("package") String packageName, @Query("version_code") String versionCode, @Query("lang") String lang, @Query("channel") String channel);
}
