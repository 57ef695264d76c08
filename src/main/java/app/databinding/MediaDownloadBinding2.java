/*
 * Declares the abstract binding for the media download layout, holding a download view, a recycler
 * list and four text views for title, size, status and percent. A concrete subclass implements
 * setMediaItem to bind an AudioState item into these views. Instances come from the static
 * inflate.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.ViewDataBinding;
import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.ui.decoration.AudioState;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

public abstract class MediaDownloadBinding2 extends ViewDataBinding {

    public final MediaDownloadView downloadView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Not final and never assigned in this class. It holds the item that a subclass binds through
     * setMediaItem.
     */
    public AudioState mediaItem;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView percentText;

    @NonNull
    public final TextView titleText;

    /**
     * The parameter order differs from the field order: the title text comes fifth, right after
     * the recycler view, followed by size, status and percent.
     */
    public MediaDownloadBinding2(DataBindingComponent dataBindingComponent, View root,
                                 MediaDownloadView mediaDownloadView, RecyclerView recyclerView,
                                 TextView titleText, TextView sizeText, TextView statusText,
                                 TextView percentText) {
        super(0, root, dataBindingComponent);
        this.downloadView = mediaDownloadView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.sizeText = sizeText;
        this.statusText = statusText;
        this.percentText = percentText;
    }

    /**
     * Inflates with no parent and no attachment, so the caller adds the root view and then
     * supplies the item.
     */
    @NonNull
    public static MediaDownloadBinding2 inflate(@NonNull LayoutInflater inflater) {
        // reading the mapper makes sure the binding utility class is initialized
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (MediaDownloadBinding2) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.media_download,
                null,
                false,
                null);
    }

    public abstract void setMediaItem(AudioState audioState);
}
