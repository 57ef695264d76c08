package com.dravelio.base.netwrok;

import app.rx.Observable;

import com.dravelio.base.bean.AppVersion;

import http.GetEndpoint;
import http.QueryParams;

import java.util.Map;

public interface Api {

    /**
     * Each map entry is sent as a query parameter of this GET request.
     */
    @GetEndpoint("/check-updates/android")
    Observable<BaseResponse<AppVersion>> getAppVersionInfo(@QueryParams Map<String,Object> map);
}
