/*
 * Receives the result of one firmware-version request and hands it to the owning view model,
 * tagged with the request id, device address and BLE session captured when the request was made.
 * onSubscribe registers the subscription in the owner's disposables and pending map so the owner
 * can cancel it, and onComplete and onError remove it again. onNext and onError first ask
 * FirmwareCheckViewModel.isCurrentRequest whether the reply still belongs to the latest request
 * for the same device and session, and drop it otherwise. A usable reply becomes a FirmwareResult
 * on firmwareResult, while an error, a failed body or missing data posts the request id to
 * failureEvents.
 */
package app.ota2;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import com.google.gson.Gson;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.setting.firmware.data.bean.NewFirmwareVersionBean;
import com.dravelio.glasses.home.setting.firmware.data.bean.NewFirmwareVersionInfo;

import app.log.AppLog;

public final class FirmwareCheckCallback implements Observer {

    public final FirmwareCheckViewModel owner;
    /**
     * Snapshot values from the moment of the request, compared later against the live state to
     * reject late replies.
     */
    public final long requestId;
    public final long sessionId;
    public final String deviceAddress;

    public FirmwareCheckCallback(FirmwareCheckViewModel owner, long requestId, String deviceAddress, long sessionId) {
        this.owner = owner;
        this.requestId = requestId;
        this.deviceAddress = deviceAddress;
        this.sessionId = sessionId;
    }

    @Override
    public final void onComplete() {
        owner.pendingRequests.remove(Long.valueOf(requestId));
    }

    @Override
    public final void onNext(Object o) {
        NewFirmwareVersionInfo result = (NewFirmwareVersionInfo) o;
        if (!FirmwareCheckViewModel.isCurrentRequest(owner, requestId, deviceAddress, sessionId)) {
            AppLog.logMessage("Ignore stale firmware result, requestId=" + requestId + ", latest=" + owner.latestRequestId);
            return;
        }

        // A null body and one whose isOk() is false are handled the same way: only failureEvents
        // receives the id.
        boolean hasData = result != null && result.isOk();
        if (hasData) {
            AppLog.logMessage("checkFirmwareVersion, NewFirmwareVersionInfo = " + new Gson().toJson(result));
            NewFirmwareVersionBean data = result.getData();
            if (data != null) {
                CRPNewFirmwareVersionInfo info = new CRPNewFirmwareVersionInfo(
                        data.getFirmwareVer(),
                        data.getFirmwareFile(),
                        data.getFirmwareMd5(),
                        data.getType(),
                        data.getFirmwareNum(),
                        data.getHasUpgrade());
                owner.firmwareResult.setValue(new FirmwareResult(requestId, deviceAddress, sessionId, info));
            } else {
                AppLog.logTrace("onNext, NewFirmwareVersionBean data is null");
                owner.failureEvents.setValue(requestId);
            }
        } else {
            AppLog.logTrace("onNext, NewFirmwareVersionInfo is null or error");
            owner.failureEvents.setValue(requestId);
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        owner.disposables.add(disposable);
        // Keyed by request id so cancelRequest can find and dispose this subscription before a
        // reply arrives.
        owner.pendingRequests.put(requestId, disposable);
    }

    @Override
    public final void onError(Throwable throwable) {
        // Removed before the staleness check so a cancelled or superseded request still leaves the
        // pending map.
        owner.pendingRequests.remove(requestId);
        if (!FirmwareCheckViewModel.isCurrentRequest(owner, requestId, deviceAddress, sessionId)) {
            return;
        }
        AppLog.logTrace("checkFirmwareVersion onError : " + throwable.getMessage());
        owner.failureEvents.setValue(requestId);
    }
}
