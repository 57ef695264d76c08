/*
 * Implements continuous and single-shot location on AMap, with each call building its own
 * AMapLocationClient set to high accuracy, no address, mock disabled and an 8000 ms HTTP timeout.
 * Updates use AmapLocationCallback and LocationCleanup kind 1. The last-location path uses
 * AmapOneShotListener and kind 0. Any failure while building, configuring or starting the client
 * goes to emitter.onError.
 */
package app.location;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import rx.LastLocationSource;
import rx.LocationObservable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * AMap location source.
 *
 * Each subscription creates its own AMapLocationClient, which is stopped and
 * destroyed when the subscription is disposed.
 */
public final class AmapLocationSource implements LocationObservable, LastLocationSource {

    public final AmapNavProvider provider;

    public AmapLocationSource(AmapNavProvider provider) {
        this.provider = provider;
    }

    @Override
    public void pushLocationUpdates(ObservableEmitter emitter) {
        AmapNavProvider provider = this.provider;
        AMapLocationClient client;
        // Any Throwable, Errors included, is caught. No listener is registered yet, so there is
        // nothing to release.
        try {
            client = new AMapLocationClient(provider.context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(false);
            option.setMockEnable(false);
            option.setHttpTimeOut(8000);
            // Continuous positioning, 2-second interval
            option.setOnceLocation(false);
            // Continuous updates every 2000 ms.
            option.setInterval(2_000);
            client.setLocationOption(option);
        } catch (Throwable t) {
            emitter.onError(t);
            return;
        }

        AmapLocationCallback l = new AmapLocationCallback(emitter);
        client.setLocationListener(l);
        // No cancellable is set yet, so a failed start must unregister and destroy the client
        // here.
        try {
            client.startLocation();
        } catch (Throwable t) {
            client.unRegisterLocationListener(l);
            client.onDestroy();
            emitter.onError(t);
            return;
        }
        // Stop and release the client once the emitter is disposed.
        emitter.setCancellable(new LocationCleanup(1, client, l)::cleanup);
    }

    @Override
    public void pushLastLocation(SingleEmitter emitter) {
        AmapNavProvider provider = this.provider;
        AMapLocationClient client;
        try {
            client = new AMapLocationClient(provider.context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(false);
            option.setMockEnable(false);
            option.setHttpTimeOut(8000);
            // Single-shot positioning using the latest fix
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            client.setLocationOption(option);
        } catch (Throwable t) {
            emitter.onError(t);
            return;
        }
        // The one-shot listener releases the client itself when the first fix arrives.
        AmapOneShotListener l = new AmapOneShotListener(client, emitter);
        client.setLocationListener(l);
        // Stop and release the client once the emitter is disposed.
        emitter.setCancellable(new LocationCleanup(0, client, l)::cleanup);
        try {
            // onError is the last step, so no return is needed.
            client.startLocation();
        } catch (Throwable t) {
            client.unRegisterLocationListener(l);
            client.onDestroy();
            emitter.onError(t);
        }
    }
}
