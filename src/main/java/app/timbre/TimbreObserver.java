package app.timbre;

import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;

public final class TimbreObserver implements Observer {

    public final SettingAiTimbreActivity activity;
    public final int mode;

    public TimbreObserver(SettingAiTimbreActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingAiTimbreActivity activity = this.activity;
        int i = this.mode;
        // A null value takes the same path as false.
        Boolean bool = (Boolean) obj;
        switch (i) {
            case 0:
                if (bool != null) {
                    if (bool.booleanValue()) {
                        // True starts loading: loading is set, the animation is started and
                        // empty is cleared.
                        activity.stateViewModel.loading.set(Boolean.TRUE);
                        LottieAnimationView lottieAnimationView = activity.binding.animationView;
                        lottieAnimationView.playAnimation();
                        activity.stateViewModel.empty.set(Boolean.FALSE);
                        return;
                    }
                }
                // False or null marks loading false and stops the animation.
                activity.stateViewModel.loading.set(Boolean.FALSE);
                LottieAnimationView lottieAnimationView2 = activity.binding.animationView;
                lottieAnimationView2.pauseAnimation();
                return;
            default:
                if (bool != null) {
                    if (bool.booleanValue()) {
                        // True means an error: loading is cleared, empty is set and the animation
                        // stops.
                        activity.stateViewModel.loading.set(Boolean.FALSE);
                        activity.stateViewModel.empty.set(Boolean.TRUE);
                        LottieAnimationView lottieAnimationView3 = activity.binding.animationView;
                        lottieAnimationView3.pauseAnimation();
                        return;
                    }
                }
                // False or null only clears empty; loading and the animation are left as they
                // are.
                activity.stateViewModel.empty.set(Boolean.FALSE);
                return;
        }
    }
}
