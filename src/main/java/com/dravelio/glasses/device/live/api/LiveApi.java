/*
 * Declares the two Retrofit calls that start and end a live session; each returns an RxJava
 * Observable of the Gson-parsed response body.
 */
package com.dravelio.glasses.device.live.api;


import com.dravelio.glasses.device.live.data.bean.LiveEndInfo;
import com.dravelio.glasses.device.live.data.bean.LiveStartInfo;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface LiveApi {
    /**
     * The language code becomes the last path segment, and the Authorization header value is sent
     * exactly as given.
     */
    @GET("/api/v3/live/start/{language}")
    Observable<LiveStartInfo> startLive(
            @Header("Authorization") String bearer,
            @Path("language") String language
    );

    /**
     * The token passed in becomes the last path segment of the end request.
     */
    @GET("/api/v3/live/end/{token}")
    Observable<LiveEndInfo> endLive(
            @Header("Authorization") String bearer,
            @Path("token") String token
    );
}
