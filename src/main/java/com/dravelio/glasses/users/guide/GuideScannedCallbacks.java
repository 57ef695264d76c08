/*
 * Callbacks for the scanned-device screen. As an Rx consumer, any emitted value switches the
 * layout to the not-found view and hides the toolbar, title and list. As a list event callback, a
 * tapped item stops the scan and opens DeviceBindActivity with that ScanDeviceBean as the "device"
 * extra. The scanned screen then finishes.
 */
package com.dravelio.glasses.users.guide;

import android.content.Intent;
import android.view.View;

import io.reactivex.rxjava3.functions.Consumer;
import view.BaseListAdapter;
import view.ViewCallback;

import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

public final class GuideScannedCallbacks implements ViewCallback, Consumer {
    public final GuideScannedActivity activity;

    public GuideScannedCallbacks(GuideScannedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        // The emitted Integer is not used; only the arrival of a value matters.
        Integer it = (Integer) obj;
        GuideScannedActivity activity = this.activity;
        // Shows only the not-found view.
        activity.binding.toolbarLayout.setVisibility(View.GONE);
        activity.binding.titleText.setVisibility(View.GONE);
        activity.binding.recyclerView.setVisibility(View.GONE);
        activity.binding.contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewEvent(BaseListAdapter baseListAdapter, View view, int pos) {
        int i = GuideScannedActivity.START_INDEX;
        GuideScannedActivity activity = this.activity;
        // The scan is stopped before leaving, so it does not keep running after the device is
        // handed to binding.
        activity.stopScan();
        // pos indexes the adapter's items, and that item is passed on unchanged.
        ScanDeviceBean device = (ScanDeviceBean) activity.deviceAdapter.getItem(pos);
        Intent intent = new Intent(activity, DeviceBindActivity.class);
        intent.putExtra("device", device);
        activity.startActivity(intent);
        activity.finish();
    }
}
