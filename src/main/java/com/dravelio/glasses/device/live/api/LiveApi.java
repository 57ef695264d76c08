package com.dravelio.glasses.device.live.api;


import com.dravelio.glasses.device.live.data.bean.LiveEndInfo;
import com.dravelio.glasses.device.live.data.bean.LiveStartInfo;

import hf.f_2;
import hf.i_2;
import hf.s_2;

public interface LiveApi {
    @f_2("/api/v3/live/start/{language}")
    h<LiveStartInfo> startLive(
            @i_2("Authorization") String bearer,
            @s_2("language") String language
    );

    @f_2("/api/v3/live/end/{token}")
    h<LiveEndInfo> endLive(
            @i_2("Authorization") String bearer,
            @s_2("token") String token
    );
}
