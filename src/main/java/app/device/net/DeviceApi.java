package app.device.net;

import com.android.mltcode.paycertification.entitys.BodyQuerySn;
import com.android.mltcode.paycertification.entitys.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The pay-certification server's calls, made through ApiClient's Retrofit service. */
public interface DeviceApi {
    /** Posts the glasses' authorization request (its MAC and packet payload); the reply is opened by TriggerTask. */
    @POST("api/v3/pay-certification/verify")
    Call<ServerResponse> verify(@Body Map<String, Object> body);

    @POST("api/v3/pay-certification/query-sn")
    Call<Object> querySn(@Body BodyQuerySn body);
}
