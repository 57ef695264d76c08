package prompter;

import com.dravelio.glasses.conn.listener.CRPFileTransListener;

/**
 * The script upload's transfer callbacks, which may come on the link's thread: each one is handed
 * to the view model on the main thread.
 */
public final class PrompterUploadListener implements CRPFileTransListener {
    public final PrompterVm viewModel;
    public final int stamp;
    public final int updateStamp;
    public final String fileName;

    public PrompterUploadListener(PrompterVm viewModel, int stamp, int updateStamp, String fileName) {
        this.viewModel = viewModel;
        this.stamp = stamp;
        this.updateStamp = updateStamp;
        this.fileName = fileName;
    }

    @Override
    public void onStarting() {
        viewModel.handler.post(() -> viewModel.sessionStateLive.setValue(0));
    }

    @Override
    public void onProgressChanged(int progress) {
        viewModel.handler.post(() -> viewModel.sessionStateLive.setValue(progress));
    }

    @Override
    public void onCompleted() {
        viewModel.handler.post(() -> viewModel.onUploadCompleted(stamp, updateStamp, fileName));
    }

    @Override
    public void onError(int code) {
        viewModel.handler.post(() -> viewModel.setUploadResult(false, null));
    }
}
