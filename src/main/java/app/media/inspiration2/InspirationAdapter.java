/*
 * Binds InspirationItemInfo rows into a RecyclerView and marks each row whose date differs from
 * the row above through the binding's `selected` flag. The mark is worked out by comparing parsed
 * epoch-millisecond timestamps of neighbouring items. The cover and first icon clicks go to
 * InspirationItemClickListener (actions 0 and 1), and the second icon click goes to a ClickHandler
 * in mode 4. All of these reach their activity through `listener`.
 */
package app.media.inspiration2;

import app.binding3.DataBindingUtil;
import app.aihistory.ClickHandler;
import app.databinding.InspirationItemBinding;
import app.device.net.TaggedHandler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;

import java.util.Calendar;
import java.util.Date;

public final class InspirationAdapter extends view.BaseListAdapter {

    /**
     * Read by InspirationItemClickListener, which casts its target to InspirationListActivity;
     * while null, cover and menu clicks do nothing.
     */
    public TaggedHandler listener;

    @Override // view.BaseListAdapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i, Object obj) {
        InspirationViewHolder inspirationViewHolder = (InspirationViewHolder) holder;
        InspirationItemInfo info = (InspirationItemInfo) obj;
        boolean firstOfDay = true;
        InspirationItemBinding inspirationItemBinding = inspirationViewHolder.binding;
        inspirationItemBinding.setItem(info);
        // The timestamp is read from the backing list at i rather than from obj. An empty time
        // becomes 0, and non-numeric text throws NumberFormatException.
        InspirationItemInfo inspirationItemInfo = (InspirationItemInfo) getItems().get(i);
        long time = TextUtils.isEmpty(inspirationItemInfo.time) ? 0L : Long.parseLong(inspirationItemInfo.time);
        // Row 0 is always flagged as the first of its day.
        if (i != 0) {
            InspirationItemInfo inspirationItemInfo2 = (InspirationItemInfo) getItems().get(i - 1);
            long previousTime = TextUtils.isEmpty(inspirationItemInfo2.time) ? 0L : Long.parseLong(inspirationItemInfo2.time);
            // a missing time counts as the same day as the previous item
            boolean sameDay = true;
            if (time != 0 && previousTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(time));
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(new Date(previousTime));
                // Fields 1 and 6 are Calendar.YEAR and DAY_OF_YEAR in the device's default time
                // zone. For example, 23:59 on one day and 00:01 the next differ in day of year, so
                // the later row is flagged.
                sameDay = calendar.get(1) != calendar2.get(1) || calendar.get(6) != calendar2.get(6) ? false : true;
            }
            firstOfDay = !sameDay;
        }
        Boolean bool = firstOfDay;
        inspirationItemBinding.setSelected(bool);
        inspirationItemBinding.coverView.setOnClickListener(new InspirationItemClickListener(this, inspirationItemBinding, info, 0));
        inspirationItemBinding.secondIconView.setOnClickListener(new ClickHandler(4, this, info));
        inspirationItemBinding.firstIconView.setOnClickListener(new InspirationItemClickListener(this, inspirationItemBinding, info, 1));
        // Applies the bindings now, so a recycled row does not briefly show the previous item's
        // data.
        inspirationItemBinding.executePendingBindings();
    }

    @Override // view.BaseListAdapter
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int i, ViewGroup viewGroup) {
        // Inflates without attaching to the parent, since RecyclerView attaches the item view
        // itself.
        return new InspirationViewHolder((InspirationItemBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_inspiration_adapter, viewGroup, false));
    }
}
