/*
 * Handles the outcome of copying a downloaded result image, acting only while the client still
 * accepts the generation this listener was created with. On success it turns the server result
 * into a list item and puts it in front of the view model's records, unless the first record has
 * the same task id. It then tells the listener the records changed, stops polling, posts a
 * NamedFlag event on EventBus and saves the copied file to the gallery. On failure it logs the
 * error and stops polling.
 */
package app.inspiration;

import org.greenrobot.eventbus.EventBus;

import androidx.lifecycle.MutableLiveData;

import app.keepalive.AppUtils;
import app.keepalive.FileCopyCallback;
import app.log.AppLog;
import text.StringUtils;
import app.model2.NamedFlag;
import app.viewmodel.InspirationListener;
import app.viewmodel.InspirationViewModel;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageCopyListener implements FileCopyCallback {
    public final InspirationClient client;
    public final long requestId;
    public final InspirationResultInfo.DataBean resultData;

    public ImageCopyListener(InspirationClient client, long requestId, InspirationResultInfo.DataBean resultData) {
        this.client = client;
        this.requestId = requestId;
        this.resultData = resultData;
    }

    @Override
    public final void onCopySuccess(String targetPath) {
        // The whole callback is skipped when client.isCurrentGeneration no longer accepts the
        // stored requestId.
        if (client.isCurrentGeneration(requestId)) {
            InspirationViewModel viewModel = client.listener.viewModel;
            viewModel.getClass();
            AppLog.logMessage("onCopyImageSuccess 复制图片成功");

            // Create InspirationItemInfo from resultData
            InspirationItemInfo item = new InspirationItemInfo();
            item.title = resultData.title;
            item.content = resultData.content;
            // completedAt is converted by AppUtils.parseTimestamp and stored as the decimal string
            // of that result.
            item.time = String.valueOf(AppUtils.parseTimestamp(resultData.completedAt));
            item.imageUrl = resultData.resultImageUrl;
            item.taskId = resultData.taskId;

            // Put the new item in front of the current records, unless it is already first
            ArrayList<InspirationItemInfo> list = new ArrayList<>(Collections.EMPTY_LIST);
            list.add(item);

            MutableLiveData records = viewModel.records;
            List current = (List) records.getValue();
            // Example: with records [B, A] and a new item C, the posted list is [C, B, A]. If B
            // already has C's task id, nothing is posted. A null or empty list is replaced by [C].
            if (current == null || current.isEmpty()) {
                // postValue delivers the list later on the main thread, so getValue may still
                // return the old list right after this call.
                records.postValue(list);
                AppLog.logInfoDefault("inspirationRecordListResult postValue size = " + list.size());
            } else {
                String newId = item.taskId;
                String existingId = ((InspirationItemInfo) current.get(0)).taskId;
                if (!newId.equals(existingId)) {
                    list.addAll(current);
                    records.postValue(list);
                    AppLog.logInfoDefault("inspirationRecordListResult postValue size = " + list.size());
                }
            }

            // Refresh records
            InspirationListener listener = client.listener;
            if (listener != null) {
                listener.onRecordsChanged();
            }

            // Stop polling
            client.stopPolling();

            // Log copy success
            AppLog.logMessage("InspirationClient copyFile copySuccess targetPath ：" + targetPath);

            // Post event bus with NamedFlag and save to gallery
            EventBus.getDefault().post(new NamedFlag());
            // Saving happens after the event is posted, and its boolean result is only logged.
            boolean saveToGallery = client.helper.saveImageToGalleryByPath(targetPath);
            AppLog.logInfoDefault("InspirationClient copyFile saveGallerySuccess ? ：" + saveToGallery);
        }
    }

    @Override
    public final void onCopyFailure(String errorMessage) {
        if (client.isCurrentGeneration(requestId)) {
            InspirationViewModel viewModel = client.listener.viewModel;
            viewModel.getClass();
            String str = "onCopyImageFailure 复制图片失败 = " + errorMessage;
            AppLog.logMessage(str);

            client.stopPolling();

            StringBuilder sb = new StringBuilder("InspirationClient copyFile copyFailed ：");
            StringUtils.logConcat(sb, errorMessage);
        }
    }
}
