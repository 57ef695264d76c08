/*
 * Declares one Retrofit call: a JSON POST to the firmware upgrade check endpoint. The caller
 * supplies the Authorization header value and a prebuilt request body, and the parsed
 * NewFirmwareVersionInfo is emitted through an RxJava Observable.
 */
package com.dravelio.glasses.home.setting.firmware.api;

import io.reactivex.rxjava3.core.Observable;

import com.dravelio.glasses.home.setting.firmware.data.bean.NewFirmwareVersionInfo;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CheckUpgradeApi {

    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/v1/firmware/check-upgrade")
    Observable<NewFirmwareVersionInfo> checkFirmwareVersion(
            @Header("Authorization") String authorization,
            @Body RequestBody request
    );
}
