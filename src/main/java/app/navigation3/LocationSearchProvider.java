/*
 * Starts text searches for places around a point. Each subscription to the returned Single runs a
 * new TextPlaceSearch with the application context.
 */
package app.navigation3;


import android.content.Context;

import com.dravelio.glasses.BaseApplication;

import java.util.Arrays;
import java.util.HashSet;

import shapes.PointFactory;

public final class LocationSearchProvider implements PointFactory {
    /**
     * Generic category words in Chinese and English. TextPlaceSearch ranks a query found here by
     * relevance instead of by distance. The duplicate atm entry collapses into one in the set.
     */
    public static final HashSet poiKeywords = new HashSet(Arrays.asList("饭店", "餐厅", "酒店", "宾馆", "咖啡", "咖啡店", "超市", "便利店", "加油站", "银行", "atm", "医院", "药店", "学校", "公园", "停车场", "地铁站", "公交站", "电影院", "商场", "机场", "火车站", "restaurant", "restaurants", "hotel", "hotels", "cafe", "coffee", "supermarket", "convenience store", "gas station", "bank", "atm", "hospital", "pharmacy", "school", "park", "parking", "subway", "bus stop", "cinema", "mall", "airport", "train station"));
    public final Context context;

    public LocationSearchProvider(BaseApplication application) {
        context = application.getApplicationContext();
    }

    @Override
    public final io.reactivex.rxjava3.core.Single createPoint(String str, double latitude, double longitude) {
        return io.reactivex.rxjava3.core.Single.create(new TextPlaceSearch(this, latitude, longitude, str));
    }
}
