package com.dravelio.glasses.home.ai.api;

import com.dravelio.glasses.home.ai.data.bean.CosplayInfo;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreInfo;

import http.GetRequest;
import http.HeaderParam;
import http.QueryParam;

import app.rx.Observable;

/**
 * Both calls send the token in the Authorization header. The language query key is "language" here
 * but "lang" for voices.
 */
public interface AIApi {
    @GetRequest("/api/v3/talk/cosplay-list")
    Observable<CosplayInfo> getAICosplayList(
            @HeaderParam("Authorization") String authorization,
            @QueryParam("language") String lang
    );

    @GetRequest("/api/v3/tts/voices")
    Observable<AiTimbreInfo> getAiTimbreInfo(
            @HeaderParam("Authorization") String authorization,
            @QueryParam("lang") String lang,
            @QueryParam("gender") int gender
    );
}
