/*
 * Action that copies upload metadata into the view model's current content, republishes it, and
 * then logs the values. The live value is changed only when its id matches contentId, so a result
 * for content that has since been replaced is only logged.
 */
package prompter;

import android.text.TextUtils;

import app.live.VersionedLiveData;
import app.log.AppLog;
import app.format.LogFormatter;

import com.dravelio.base.db.bean.PrompterContent;

public final class PersistUploadMetaTask implements io.reactivex.rxjava3.functions.Action {
    public final PrompterVm viewModel;
    public final int contentId;
    public final int stamp;
    public final int updateStamp;
    public final String glassFileName;

    public PersistUploadMetaTask(PrompterVm vm, int contentId, int stamp, int updateStamp, String glassFileName) {
        this.viewModel = vm;
        this.contentId = contentId;
        this.stamp = stamp;
        this.updateStamp = updateStamp;
        this.glassFileName = glassFileName;
    }

    @Override
    public final void run() {
        VersionedLiveData liveData = this.viewModel.contentLive;
        PrompterContent value = (PrompterContent) liveData.getValue();
        int id = this.contentId;
        int newStamp = this.stamp;
        int newUpdateStamp = this.updateStamp;
        String fileName = this.glassFileName;
        if (value != null && value.id == id) {
            // A non-positive stamp or an empty file name means there is no new value, so the
            // existing field is left as it is.
            if (newStamp > 0) {
                value.setFileStampId(newStamp);
            }
            if (newUpdateStamp > 0) {
                value.setUpdateStampId(newUpdateStamp);
            }
            if (!TextUtils.isEmpty(fileName)) {
                value.setGlassFileName(fileName);
            }
            // The same object is set again so that observers are told about the in-place changes.
            liveData.setValue(value);
        }
        AppLog.logDebug("PrompterVm", LogFormatter.format(id, newStamp, "persistUploadMetaToRoom: id=", ", stamp=", ", updateStamp=").append(newUpdateStamp) + ", glassFileName=" + fileName);
    }
}
