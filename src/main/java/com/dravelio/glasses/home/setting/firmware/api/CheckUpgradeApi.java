package com.dravelio.glasses.home.setting.firmware.api;

import app.rx.Observable;

import com.dravelio.glasses.home.setting.firmware.data.bean.NewFirmwareVersionInfo;

import network.CheckUpgradeRequest;

import http.Body;
import http.Header;
import http.Headers;
import http.POST;

public interface CheckUpgradeApi {

    /**
     * Sends the request body as JSON with the caller's Authorization header, and parses the reply
     * into NewFirmwareVersionInfo.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/api/v1/firmware/check-upgrade")
    Observable<NewFirmwareVersionInfo> checkFirmwareVersion(
            @Header("Authorization") String authorization,
            @Body CheckUpgradeRequest request
    );
}
