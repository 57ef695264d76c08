/*
 * Builds and holds the process-wide navigation providers. A registry maps each MapProvider to a
 * POI search provider (primary) and a route provider (secondary). Beside it sit a real and a mock
 * location source for each of the two engines. getInstance throws until instance has been
 * assigned. getActiveProvider picks a location source on every call from the preferred map
 * provider and a debug preference.
 */
package app.delegate;


import app.bridge3.CallbackHub;

import app.location.AmapNavProvider;

import app.location.LocationSource;

import app.location.MockLocationSource;

import app.navigation.callback.DispatchingHandler;

import app.navigation2.MapProvider;

import app.navigation3.GoogleRouteProvider;

import app.navigation3.LocationSearchProvider;

import app.db.dao.BondFlowManager;

import app.prefs2.PrefsHolder;

import com.dravelio.glasses.BaseApplication;

import geo.amap.AmapPoiProvider;

import geo.amap.AmapRouteProvider;

import prompter.KeyParserDispatcher;

import java.util.Collections;
import java.util.HashMap;

/**
 * 导航 Provider 工厂；kind 区分不同构造用途。
 */
public final class NavProviderFactory {

    // ==================== 单例入口 ====================

    public static volatile NavProviderFactory instance;

    /**
     * Throws instead of creating lazily, because construction needs the application and a handler.
     */
    public static NavProviderFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "NavigationProviderFactory not initialized; call initialize() in BaseApplication.onCreate()");
        }
        return instance;
    }

    public final int kind;
    public final Object providerRegistry;
    public final Object localEngine;
    public final Object amapEngine;
    public Object amapMockEngine;
    public final Object localMockEngine;


    /**
     * Both maps are wrapped unmodifiable. Each mock source wraps the real engine of the same map
     * provider.
     */
    public NavProviderFactory(BaseApplication context, DispatchingHandler handler) {
        this.kind=0;
        HashMap pois = new HashMap();
        pois.put(MapProvider.GOOGLE,(new LocationSearchProvider(context)));
        pois.put(MapProvider.AMAP,new AmapPoiProvider(context));
        HashMap routes = new HashMap();
        routes.put(MapProvider.GOOGLE,new GoogleRouteProvider());
        routes.put(MapProvider.AMAP,new AmapRouteProvider(context));
        KeyParserDispatcher keyParserDispatcher = new KeyParserDispatcher(12);

        BondFlowManager registry = new BondFlowManager();
        registry.primary = Collections.unmodifiableMap(pois);
        registry.secondary = Collections.unmodifiableMap(routes);
        registry.store = handler;
        registry.extra = keyParserDispatcher;
        this.providerRegistry = registry;
        CallbackHub vdProvider = new CallbackHub(context);
        this.localEngine=vdProvider;
        AmapNavProvider amapProvider = new AmapNavProvider(context);
        this.amapEngine=amapProvider;
        this.localMockEngine = new MockLocationSource(vdProvider);
        this.amapMockEngine = new MockLocationSource(amapProvider);
    }




    @Override
    public String toString() {
        // Every branch returns the default Object representation.
        switch (this.kind){
            case 0:
                return super.toString();
            case 2:
                return super.toString();
            default:
                return super.toString();
        }


    }

    /**
     * With AMAP preferred, it returns the AMap engine or its mock; for any other provider, it
     * returns the local CallbackHub engine or its mock. The mock is chosen when
     * nav_debug_mock_navigation is true, which defaults to false.
     */
    public LocationSource getActiveProvider() {
        boolean amap = ((BondFlowManager)this.providerRegistry).getPreferredMapProvider() == MapProvider.AMAP;
        boolean mock = PrefsHolder.prefs.preferences.getBoolean("nav_debug_mock_navigation", false);
        if (mock) return amap ? (MockLocationSource) amapMockEngine : (MockLocationSource) localMockEngine;
        return amap ? (AmapNavProvider)amapEngine : (CallbackHub)localEngine;
    }
}
