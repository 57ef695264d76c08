package com.dravelio.glasses.device.navigation.data.api;


import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteRequest;
import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteResponse;

import hf.Body;
import hf.Header;
import hf.POST;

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
    p_2<GoogleRouteResponse> computeRoutes(
            @Header("X-Goog-Api-Key") String apiKey,
            @Header("X-Goog-FieldMask") String fieldMask,
            @Body GoogleRouteRequest request
    );
}
