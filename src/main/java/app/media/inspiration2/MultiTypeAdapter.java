/*
 * One adapter class that serves three list kinds, fixed by the `viewType` given at construction.
 * Type 0 shows rounded image thumbnails with a remove button, type 1 shows navigation history
 * entries, and any other value shows waypoint search results with a formatted distance.
 * onCreateViewHolder and onBindViewHolder both switch on the same field, so the holder and item
 * types stay paired. `host` is an untyped callback that the click listeners cast to the type they
 * need.
 */
package app.media.inspiration2;

import app.binding3.DataBindingUtil;
import app.databinding.IconPairBinding;
import app.databinding.ImageTextItemBinding2;
import app.databinding.TripleTextBinding;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.navigation.holders.NavigationHistoryClickListener;
import app.navigation.holders.NavigationHistoryViewHolder;
import app.navigation.results.TripleTextViewHolder;
import app.navigation2.Waypoint;
import app.util4.ImageBackupUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;

import view.BaseListAdapter;

import java.util.Locale;

public final class MultiTypeAdapter extends BaseListAdapter {

    /**
     * Fixed per instance; the viewType argument RecyclerView passes to onCreateViewHolder is not
     * used.
     */
    public final int viewType;
    /**
     * Set by the owner after construction. ActionClickListener casts it to NavSearchCallback or
     * SelectImageResultCallback according to its action; null makes those clicks do nothing.
     */
    public Object host;

    public MultiTypeAdapter(int i) {
        super();
        this.viewType = i;
    }

    @Override // view.BaseListAdapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
        switch (this.viewType) {
            case 0:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                MediaItem videoItem = (MediaItem) obj;
                IconPairBinding iconPairBinding = imageViewHolder.binding;
                // A null item leaves the holder's views as they were.
                if (videoItem != null) {
                    // The corner radius is 4dp in pixels, rounded; at density 2.75 that is 11.0 +
                    // 0.5, truncated to 11.
                    RequestBuilder requestBuilder = Glide.with(ImageBackupUtils.appContext.getApplicationContext()).load(videoItem.getPath());
                    ((RequestBuilder) requestBuilder.transform(new RoundedCorners((int) ((4.0f * ImageBackupUtils.appContext.getApplicationContext().getResources().getDisplayMetrics().density) + 0.5f)))).into(iconPairBinding.endIcon);
                    // Action 0 makes ActionClickListener remove the selection entry at position i.
                    iconPairBinding.startIcon.setOnClickListener(new ActionClickListener(this, videoItem, i, 0));
                    break;
                }
                break;
            case 1:
                NavigationHistoryViewHolder navigationHistoryViewHolder = (NavigationHistoryViewHolder) holder;
                NavigationHistoryBean navigationHistoryBean = (NavigationHistoryBean) obj;
                if (navigationHistoryBean != null) {
                    ImageTextItemBinding2 imageTextItemBinding = navigationHistoryViewHolder.binding;
                    imageTextItemBinding.labelView.setText(navigationHistoryBean.getName());
                    // The icon appears only for entries flagged isShowStart; the root and the icon
                    // report clicks as modes 0 and 1.
                    imageTextItemBinding.iconView.setVisibility(navigationHistoryBean.isShowStart() ? View.VISIBLE : View.GONE);
                    imageTextItemBinding.getRoot().setOnClickListener(new NavigationHistoryClickListener(this, navigationHistoryBean, 0));
                    imageTextItemBinding.iconView.setOnClickListener(new NavigationHistoryClickListener(this, navigationHistoryBean, 1));
                    break;
                }
                break;
            default:
                TripleTextViewHolder tripleTextViewHolder = (TripleTextViewHolder) holder;
                Waypoint waypoint = (Waypoint) obj;
                if (waypoint != null) {
                    String placeId = waypoint.placeId;
                    // The first line shows placeId only when it is non-empty; otherwise the line
                    // is hidden.
                    boolean hasPlaceId = placeId != null && !placeId.isEmpty();
                    TripleTextBinding tripleTextBinding = tripleTextViewHolder.binding;
                    TextView textView = tripleTextBinding.firstText;
                    textView.setText(hasPlaceId ? placeId : "");
                    textView.setVisibility(hasPlaceId ? View.VISIBLE : View.GONE);
                    TextView textView2 = tripleTextBinding.thirdText;
                    textView2.setText(waypoint.address);
                    TextView textView3 = tripleTextBinding.secondText;
                    // A negative count means no distance, and the distance line is hidden.
                    textView3.setVisibility(waypoint.count >= 0 ? View.VISIBLE : View.GONE);
                    View view = tripleTextBinding.getRoot();
                    String string;
                    if (waypoint.count >= 0) {
                        Context context = view.getContext();
                        int count = waypoint.count;
                        // count is treated as metres. 1540 becomes "1.5" plus the short km unit in
                        // the default locale's number format, 1000 becomes "1.0" km, and 999
                        // becomes "999" plus the short m unit.
                        string = count >= 1000 ? String.format(Locale.getDefault(), "%.1f%s", Double.valueOf(count / 1000.0d), context.getString(R.string.distance_unit_km_short)) : count + context.getString(R.string.distance_unit_m_short);
                    } else {
                        string = "";
                    }
                    textView3.setText(string);
                    // Action 1 carries this row's position, which the destination branch uses as
                    // the route index.
                    view.setOnClickListener(new ActionClickListener(this, waypoint, i, 1));
                    break;
                }
                break;
        }
    }

    @Override // view.BaseListAdapter
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int i, ViewGroup viewGroup) {
        switch (this.viewType) {
            case 0:
                // Each view type inflates its own layout, which must match the binding and holder
                // that onBindViewHolder casts to for the same viewType.
                return new ImageViewHolder((IconPairBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.icon_pair, viewGroup, false));
            case 1:
                return new NavigationHistoryViewHolder((ImageTextItemBinding2) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.image_text_item, viewGroup, false));
            default:
                return new TripleTextViewHolder((TripleTextBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.triple_text, viewGroup, false));
        }
    }
}
