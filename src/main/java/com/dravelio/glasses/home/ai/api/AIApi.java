/*
 * Declares Retrofit GET calls for the cosplay role list and the TTS voice list; each call takes
 * the Authorization header value from the caller and returns an RxJava Observable of the parsed
 * body.
 */
package com.dravelio.glasses.home.ai.api;

import com.dravelio.glasses.home.ai.data.bean.CosplayInfo;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreInfo;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import io.reactivex.rxjava3.core.Observable;

public interface AIApi {
    /**
     * The language goes in the query parameter "language" here but in "lang" for the voices call.
     */
    @GET("/api/v3/talk/cosplay-list")
    Observable<CosplayInfo> getAICosplayList(
            @Header("Authorization") String authorization,
            @Query("language") String lang
    );

    @GET("/api/v3/tts/voices")
    Observable<AiTimbreInfo> getAiTimbreInfo(
            @Header("Authorization") String authorization,
            @Query("lang") String lang,
            @Query("gender") int gender
    );
}
