/*
 * Retrofit service: downloadFile fetches any absolute URL as a streamed body that is not buffered
 * whole in memory, and getAppVersionInfo sends five query parameters to /check-updates/android.
 */
package com.dravelio.glasses.update;

import okhttp3.ResponseBody;
import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    @GET("/check-updates/android")
    Observable<AppVersion> getAppVersionInfo(@Query("key") String key, @Query("package") String packageName, @Query("version_code") String versionCode, @Query("lang") String lang, @Query("channel") String channel);
}
