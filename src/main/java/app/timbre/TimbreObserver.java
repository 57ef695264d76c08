package app.timbre;

import androidx.lifecycle.Observer;

import app.lottie.AnimationPlayMode;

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
                        // True starts playback: playing is set, the animation is started and
                        // paused is cleared.
                        activity.stateViewModel.playing.g(Boolean.TRUE);
                        LottieAnimationView lottieAnimationView = activity.binding.animationView;
                        lottieAnimationView.n.add(AnimationPlayMode.PLAY_OPTION);
                        lottieAnimationView.h_2.n();
                        activity.stateViewModel.paused.g(Boolean.FALSE);
                        return;
                    }
                }
                // False or null marks playing false and stops the animation.
                activity.stateViewModel.playing.g(Boolean.FALSE);
                LottieAnimationView lottieAnimationView2 = activity.binding.animationView;
                lottieAnimationView2.l = false;
                lottieAnimationView2.h_2.k();
                return;
            default:
                if (bool != null) {
                    if (bool.booleanValue()) {
                        // True means paused: playing is cleared, paused is set and the animation
                        // stops.
                        activity.stateViewModel.playing.g(Boolean.FALSE);
                        activity.stateViewModel.paused.g(Boolean.TRUE);
                        LottieAnimationView lottieAnimationView3 = activity.binding.animationView;
                        lottieAnimationView3.l = false;
                        lottieAnimationView3.h_2.k();
                        return;
                    }
                }
                // False or null only clears paused; playing and the animation are left as they
                // are.
                activity.stateViewModel.paused.g(Boolean.FALSE);
                return;
        }
    }
}
