/*
 * Abstract binding for a media download row. It has a thumbnail and badge image, start and loop
 * Lottie animations, a progress bar, and title, subtitle, status, size, speed and percent texts.
 * Subclasses implement setState and setListener to supply the values bound into these views.
 * inflate builds it from R.layout.media_download_2 with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadClickListener;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

public abstract class MediaDownloadBinding extends ViewDataBinding {

    /**
     * The field named listener holds a MediaDownloadView.MediaDownloadState and state holds a
     * MediaDownloadClickListener. setListener and setState below take the same types respectively.
     */
    public MediaDownloadView.MediaDownloadState listener;
    public MediaDownloadClickListener state;
    public final ImageView thumbView;
    public final ImageView badgeView;
    public final LottieAnimationView startAnim;
    public final LottieAnimationView loopAnim;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final TextView sizeText;
    public final TextView speedText;
    public final TextView percentText;

    public MediaDownloadBinding(DataBindingComponent bindingComponent, View root, ImageView thumbView, ImageView badgeView, LottieAnimationView startAnim, LottieAnimationView loopAnim, ProgressBar progressBar, TextView titleText, TextView subtitleText, TextView statusText, TextView sizeText, TextView speedText, TextView percentText) {
        // Passes a local field count of 10 to the base class, the highest of the bindings here.
        super(10, root, bindingComponent);
        this.thumbView = thumbView;
        this.badgeView = badgeView;
        this.startAnim = startAnim;
        this.loopAnim = loopAnim;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.sizeText = sizeText;
        this.speedText = speedText;
        this.percentText = percentText;
    }

    public static MediaDownloadBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if the binding made for this layout is not a
        // MediaDownloadBinding.
        return (MediaDownloadBinding) ViewDataBinding.inflateInternal(inflater, R.layout.media_download_2, null, false, null);
    }

    public abstract void setState(MediaDownloadClickListener state);

    public abstract void setListener(MediaDownloadView.MediaDownloadState listener);

}
