/*
 * Declares a Retrofit call that fetches Android update details, sending each query map entry as a
 * URL query parameter.
 */
package com.dravelio.base.netwrok;

import io.reactivex.rxjava3.core.Observable;

import com.dravelio.base.bean.AppVersion;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface Api {

    @GET("/check-updates/android")
    Observable<BaseResponse<AppVersion>> getAppVersionInfo(@QueryMap Map<String,Object> map);
}
