package media;

import com.dravelio.glasses.home.setting.SettingDebugActivity;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The debug screen's location lookup (kind 25): its result, the current city line or why there is
 * none, becomes the locate button's text and the button can be tapped again; a lookup that fails or
 * times out says so the same way.
 */
public final class MediaCallback implements SingleObserver<Object> {
    public final SettingDebugActivity activity;
    public final int kind;

    public MediaCallback(SettingDebugActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        activity.scheduler.add(disposable);
    }

    @Override
    public void onSuccess(Object result) {
        activity.binding.btnLocate.setEnabled(true);
        activity.binding.btnLocate.setText(String.valueOf(result));
    }

    @Override
    public void onError(Throwable error) {
        activity.binding.btnLocate.setEnabled(true);
        activity.binding.btnLocate.setText("定位失败");
    }
}
