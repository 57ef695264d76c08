/*
 * Declares the abstract binding for the operating-guide layout, holding its description text,
 * cover image and video player view. It also has a slot for the fragment that handles clicks.
 * GuideVideoBinding fills the views from the mapped layout and fills the fragment through
 * setVariable.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.ui.PlayerView;

import app.binding3.ViewDataBinding;
import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuideOperatingDoneFragment;

public abstract class GuideOperatingBinding extends ViewDataBinding {

    @NonNull
    public final TextView descriptionText;

    /**
     * Not final: it is set after construction through setVariable and read when the description
     * text is clicked. It stays null until then.
     */
    public GuideOperatingDoneFragment fragment;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final PlayerView videoView;

    public GuideOperatingBinding(DataBindingComponent dataBindingComponent, View root,
                                 TextView descriptionText, ImageView coverImage, PlayerView videoView) {
        super(0, root, dataBindingComponent);
        this.descriptionText = descriptionText;
        this.coverImage = coverImage;
        this.videoView = videoView;
    }

    /**
     * Inflates without a parent or attachment, so the caller adds the root view and then sets the
     * fragment.
     */
    @NonNull
    public static GuideOperatingBinding inflate(@NonNull LayoutInflater inflater) {
        // reading the mapper makes sure the binding utility class is initialized
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (GuideOperatingBinding) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.guide_operating_2,
                null,
                false,
                null);
    }
}
