package app.delegate;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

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
import java.util.List;
import java.util.Objects;

/**
 * 导航 Provider 工厂；kind 区分不同构造用途。
 */
public final class NavProviderFactory {

    // ==================== 单例入口 ====================

    public static volatile NavProviderFactory instance;

    /**
     * Throws until instance is assigned. NavCoordinator catches Throwable around every call.
     */
    public static NavProviderFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "NavigationProviderFactory not initialized; call initialize() in BaseApplication.onCreate()");
        }
        return instance;
    }

    /**
     * Records which constructor ran. It decides toString and what the untyped fields hold. Only
     * kind 0 fills them with the types getActiveProvider and NavCoordinator cast to.
     */
    public final int kind;
    public final Object providerRegistry;
    public final Object localEngine;
    public final Object amapEngine;
    public Object amapMockEngine;
    public final Object localMockEngine;


    /**
     * Each MapProvider maps to one POI provider and one route provider, both held in read-only
     * maps. Each mock source wraps the same engine used for real navigation.
     */
    public NavProviderFactory(BaseApplication context, DispatchingHandler handler) {
        this.kind=0;
        HashMap pois = new HashMap();
        pois.put(MapProvider.GOOGLE,(LocationSearchProvider)(new LocationSearchProvider(context)));
        pois.put(MapProvider.AMAP,(AmapPoiProvider)new AmapPoiProvider(context));
        HashMap routes = new HashMap();
        routes.put(MapProvider.GOOGLE,(GoogleRouteProvider)new GoogleRouteProvider());
        routes.put(MapProvider.AMAP,(AmapRouteProvider)new AmapRouteProvider(context));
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




    /**
     * str3 is the only argument not null-checked, so the joined value can read "a-b-null". Joined
     * example: "a", "b", "c" gives "a-b-c".
     */
    public NavProviderFactory(String str,String str2, String str3, List list){
        this.kind=1;
        Objects.requireNonNull(str);
        this.providerRegistry=str;
        Objects.requireNonNull(str2);
        this.localEngine=str2;
        this.amapEngine= str3;
        Objects.requireNonNull(list);
        this.localMockEngine = list;
        this.amapMockEngine =  str + "-" + str2 + "-" + str3;
    }

    public NavProviderFactory(Drawable.Callback callback){
        this.kind=2;
        this.providerRegistry = new Sa.b_2();
        this.localEngine = new HashMap();
        this.amapEngine = new HashMap();
        this.amapMockEngine = ".ttf";
        // The asset manager is available only from a View's context. Otherwise a message is logged
        // and the field stays null.
        if (callback instanceof View) {
            this.localMockEngine = ((View) callback).getContext().getAssets();
            return;
        }
        n2.c_2.b("LottieDrawable must be inside of a view for images to work.");
        this.localMockEngine = null;
    }

    public NavProviderFactory(h2.a_2 fontAuthority, h2.b_2 str, h2.b_2 str2, h2.b_2 str3, h2.b_2 str4) {
        this.kind=3;
        this.providerRegistry = fontAuthority;
        this.localEngine = str;
        this.amapEngine = str2;
        this.localMockEngine = str3;
        this.amapMockEngine = str4;
    }

    @Override
    public String toString() {
        switch (this.kind){
            case 0:
                return super.toString();
            case 1:
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + (String) this.providerRegistry + ", mProviderPackage: " + (String) this.localEngine + ", mQuery: " + (String) this.amapEngine + ", mCertificates:");
                int i = 0;
                while (true) {
                    // These casts assume kind 1, the only case that reaches this code.
                    List<List<byte[]>> list = (List)this.localMockEngine;
                    if (i >= list.size()) {
                        break;
                    }
                    sb.append(" [");
                    List<byte[]> list2 = list.get(i);
                    for (int i2 = 0; i2 < list2.size(); i2++) {
                        sb.append(" \"");
                        // Flag 0 is Base64.DEFAULT, which breaks lines, so long certificates print
                        // with embedded newlines.
                        sb.append(Base64.encodeToString(list2.get(i2), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                    i++;
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            case 2:
                return super.toString();
            default:
                return super.toString();
        }


    }

    /**
     * The mock preference is read on every call and defaults to false. AMAP selects the AMAP
     * engines; any other provider selects the local ones. The casts fail unless kind is 0.
     */
    public LocationSource getActiveProvider() {
        boolean amap = ((BondFlowManager)this.providerRegistry).getPreferredMapProvider() == MapProvider.AMAP;
        boolean mock = ((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("nav_debug_mock_navigation", false);
        if (mock) return amap ? (MockLocationSource) amapMockEngine : (MockLocationSource) localMockEngine;
        return amap ? (AmapNavProvider)amapEngine : (CallbackHub)localEngine;
    }
}
