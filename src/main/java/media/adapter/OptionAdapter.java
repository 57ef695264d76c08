/*
 * Drives four kinds of option list from one adapter class, with the constructor used fixing the
 * viewType field: filters (0), effects (1), route options (2) or setting labels (3). The Object
 * fields change meaning by mode: items is the row list in modes 0 to 2 but the FragmentActivity in
 * mode 3, and data is the holder in modes 0 and 1 but the label list in mode 3. getItemCount,
 * onBindViewHolder and onCreateViewHolder all switch on that field, so each adapter uses a single
 * row layout. Row clicks go to ClickHandler with codes 11, 12 or 16.
 */
package media.adapter;

import app.aihistory.ClickHandler;
import app.binding3.DataBindingUtil;
import app.databinding.ItemTextImageBinding;
import app.databinding.ListItemBinding2;
import app.databinding.TitleBinding;
import app.navigation.holders.NavigationDetailViewHolder;
import app.ui.settings.SettingItemViewHolder;
import app.util.AppUtils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.data.bean.RouteOption;
import com.dravelio.glasses.home.media.videobuilder.ExportParams;
import com.dravelio.glasses.home.media.videobuilder.TemplateActivityHolder;
import com.dravelio.glasses.home.media.videobuilder.TripleKey;

import java.util.ArrayList;
import java.util.List;

public final class OptionAdapter extends RecyclerView.Adapter {
    public Object items;
    public Object data;
    /**
     * Compared with TripleKey.first in filter mode and ExportParams.path in effect mode to mark
     * the highlighted row.
     */
    public Object selectedKey;
    // 0 filters, 1 effects, 2 route options, 3 setting labels
    public final int viewType;

    public OptionAdapter() {
        // Route mode leaves items null, so an ArrayList of RouteOption must be assigned before the
        // RecyclerView asks for a count.
        this.viewType = 2;
    }

    public OptionAdapter(FragmentActivity activity, List labels) {
        this.viewType = 3;
        // The activity is kept in items because mode 3 inflates its rows from it in
        // onCreateViewHolder.
        this.items = activity;
        this.data = labels;
    }

    public OptionAdapter(TemplateActivityHolder holder) {
        this.viewType = 1;
        this.items = new ArrayList();
        // An empty key matches only an effect whose path is empty, so normally no effect starts
        // highlighted.
        this.selectedKey = "";
        this.data = holder;
    }

    // the byte parameter only selects this overload
    public OptionAdapter(TemplateActivityHolder holder, byte flag) {
        this.viewType = 0;
        this.items = new ArrayList();
        // The filter whose key is "original" starts highlighted.
        this.selectedKey = "original";
        this.data = holder;
    }

    /**
     * Always returns a new list: empty for null, a full copy for three or fewer elements, and for
     * five elements a copy of the first three, so later changes to the source list do not reach
     * it.
     */
    public static ArrayList limitToThree(List list) {
        if (list == null) {
            return new ArrayList();
        }
        if (list.size() <= 3) {
            return new ArrayList(list);
        }
        return new ArrayList(list.subList(0, 3));
    }

    @Override
    public final int getItemCount() {
        // Modes 0 to 2 count the items list, and mode 3 counts the label list, giving 0 when it is
        // null.
        switch (this.viewType) {
            case 0:
                return ((ArrayList)this.items).size();
            case 1:
                return ((ArrayList)this.items).size();
            case 2:
                return ((ArrayList)this.items).size();
            default:
                List dataList = (List)this.data;
                return dataList == null || dataList.isEmpty() ? 0 : dataList.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0:
                FilterViewHolder vh = (FilterViewHolder)holder;
                TripleKey item = (TripleKey)((ArrayList)this.items).get(position);
                // TextUtils.equals tolerates null on either side, so a missing key leaves the row
                // unselected.
                boolean selected = TextUtils.equals((String)this.selectedKey, item.first);
                vh.binding.title.setText(item.second);
                ListItemBinding2 binding = vh.binding;
                TextView title = binding.title;
                View root = binding.rootView;
                title.setTextColor(root.getContext().getColor(selected ? R.color.accent_selected : R.color.option_text_normal));
                binding.divider.setVisibility(selected ? View.VISIBLE : View.GONE);
                ImageView icon = binding.icon;
                // A null matrix clears the filter, so a recycled icon loses the previous row's
                // tint; every row loads the same default drawable, and only this filter makes the
                // previews differ.
                ColorMatrix cm = AppUtils.getFilterColorMatrix(item);
                if (cm == null) {
                    icon.clearColorFilter();
                    } else {
                  icon.setColorFilter(new ColorMatrixColorFilter(cm));
                }
                ((RequestBuilder)Glide.with(icon).load(R.drawable.ic_option_default).centerCrop()).into(icon);
                // Code 11 passes the filter key to ClickHandler.
                root.setOnClickListener(new ClickHandler(11, this, item));
                break;
            case 1:
                EffectViewHolder vh2 = (EffectViewHolder)holder;
                ExportParams params = (ExportParams)((ArrayList)this.items).get(position);
                // Unlike the filter branch this calls equals on selectedKey itself, so the key
                // must not be null in effect mode.
                boolean selected2 = ((String)this.selectedKey).equals(params.path);
                vh2.binding.labelView.setText(params.name);
                ItemTextImageBinding binding2 = vh2.binding;
                binding2.divider.setVisibility(selected2 ? View.VISIBLE : View.GONE);
                View root2 = binding2.rootView;
                int color = root2.getContext().getColor(selected2 ? R.color.accent_selected : R.color.option_desc_normal);
                binding2.labelView.setTextColor(color);
                int quality = params.value;
                // quality is used as a drawable resource id, and 0 clears the icon because it is
                // not a valid id.
                if (params.value != 0) {
                  binding2.iconView.setImageResource(quality);
                } else {
                  binding2.iconView.setImageDrawable(null);
                }
                // Code 12 passes the effect entry to ClickHandler.
                root2.setOnClickListener(new ClickHandler(12, this, params));
                break;
            case 2:
                NavigationDetailViewHolder vh3 = (NavigationDetailViewHolder)holder;
                RouteOption routeOption = (RouteOption)((ArrayList)this.items).get(position);
                vh3.titleView.setText(routeOption.label);
                // The duration splits into whole minutes and remaining seconds, so 125 shows 2 and
                // 5; under 60, for example 45, minutes is 0, the subtitle and distance views hide
                // and only 45 remains.
                int minutes = routeOption.duration / 60;
                int visibility = minutes > 0 ? View.VISIBLE : View.GONE;
                vh3.subtitleView.setVisibility(visibility);
                vh3.distanceView.setVisibility(visibility);
                vh3.subtitleView.setText(String.valueOf(minutes));
                vh3.timeView.setText(String.valueOf(routeOption.duration % 60));
                vh3.addressView.setText(routeOption.distance);
                // The option's own flag sets the row's selected state, so recycled rows do not
                // keep an old selection.
                vh3.itemView.setSelected(routeOption.selected);
                // Code 16 passes the holder rather than the option.
                vh3.itemView.setOnClickListener(new ClickHandler(16, this, vh3));
                break;
            default:
                SettingItemViewHolder vh4 = (SettingItemViewHolder)holder;
                // Without a binding the label is skipped, but the position is still stored below.
                TitleBinding binding3 = (TitleBinding)DataBindingUtil.getBinding(vh4.itemView);
                if (binding3 != null) {
                    List items = (List)this.data;
                    binding3.setLabel((String)items.get(position));
                    binding3.setItem(vh4);
                    // The divider hides only under the last row: with three labels, position 2 has
                    // none.
                    binding3.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
                }
                // Records the row index on the holder, since its handlers read the holder rather
                // than the adapter.
                vh4.position = position;
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType parameter is ignored, because every row in one adapter shares the mode
        // chosen at construction.
        switch (this.viewType) {
            case 0:
                return new FilterViewHolder(ListItemBinding2.inflate(LayoutInflater.from(parent.getContext()), parent));
            case 1:
                return new EffectViewHolder(ItemTextImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
            case 2:
                // The views are looked up once here and kept in the holder's fields, so binding
                // does not repeat findViewById.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_option_item, parent, false);
                NavigationDetailViewHolder holder = new NavigationDetailViewHolder(view);
                holder.titleView = (TextView)view.findViewById(R.id.five_text_view_title_view);
                holder.subtitleView = (TextView)view.findViewById(R.id.subtitleView);
                holder.distanceView = (TextView)view.findViewById(R.id.distanceView);
                holder.timeView = (TextView)view.findViewById(R.id.timeView);
                holder.addressView = (TextView)view.findViewById(R.id.addressView);
                return holder;
            default:
                // Mode 3 inflates from the activity kept in items, not from the parent's context.
                return new SettingItemViewHolder(this, (TitleBinding)DataBindingUtil.inflate(LayoutInflater.from((FragmentActivity)this.items), R.layout.title, parent, false));
        }
    }
}
