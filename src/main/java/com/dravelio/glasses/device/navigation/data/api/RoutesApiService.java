package com.dravelio.glasses.device.navigation.data.api;


import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteRequest;
import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteResponse;

import io.reactivex.rxjava3.core.Single;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Google Maps Routes API (v2) service interface.
 *
 * Authentication: X-Goog-Api-Key header + X-Goog-FieldMask header
 */
public interface RoutesApiService {

    /**
     * Computes a route between origin and destination.
     *
     * @param apiKey     Google API key (X-Goog-Api-Key)
     * @param fieldMask  Field mask (X-Goog-FieldMask)
     * @param request    Request body
     * @return Response body
     */
    @POST("directions/v2:computeRoutes")
    Single<GoogleRouteResponse> computeRoutes(
            @Header("X-Goog-Api-Key") String apiKey,
            @Header("X-Goog-FieldMask") String fieldMask,
            @Body GoogleRouteRequest request
    );
}
