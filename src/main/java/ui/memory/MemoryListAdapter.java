/*
 * Binds a mixed list of month-header rows and memory-record rows into a RecyclerView, picking the
 * layout from each item's type: 0 is a header, anything else is a record. Record rows show either
 * an image thumbnail or the text content, a creation time, a reminder line for future reminders,
 * and a selection icon only while selection mode is on. Selection state lives in selectedIds,
 * keyed by record id. setSelectionMode rebinds the list and reports the selection count to
 * selectionListener, while taps go through ClickHandler with this adapter and the bound record.
 */
package ui.memory;

import app.aihistory.ClickHandler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryListItem;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.RequestBuilder;

import selection.SelectionListener;

import view.BaseListAdapter;

import holder.BaseViewHolder;

import app.memory.MemoryFragmentHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class MemoryListAdapter extends BaseListAdapter {
    public Context context;
    public boolean selectionMode;
    /**
     * Ids of the records currently marked. Binding reads it to pick the selected or unselected
     * icon, and it is emptied when selection mode is switched off.
     */
    public HashSet<String> selectedIds = new HashSet<>();
    public SelectionListener listener;
    public SelectionListener selectionListener; // 选择变化事件
    // The list page, whose detail screen a record's tap opens outside selection mode.
    public MemoryFragmentHolder itemListener;

    @Override
    public int getItemViewType(int position, List list) {
        return ((MemoryListItem) list.get(position)).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup viewGroup) {
        // Kept here because onBindViewHolder uses it for strings, colors and Glide, so binding
        // relies on a holder having been created first.
        this.context = context;
        LayoutInflater from = LayoutInflater.from(context);
        // 类型 0：月份标题
        return viewType == 0
                ? new BaseViewHolder(from.inflate(R.layout.memory_month_header, viewGroup, false))
                : new BaseViewHolder(viewGroup, R.layout.memory_record_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object obj) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        MemoryListItem memoryListItem = (MemoryListItem) obj;
        if (memoryListItem == null)
            return;
        if (memoryListItem.getItemType() == 0) {
            ((TextView) baseViewHolder.getView(R.id.memory_list_adapter_text_view)).setText(memoryListItem.getMonthHeader());
            return;
        }
        MemoryRecord record = memoryListItem.getRecord();
        if (record == null)
            return;
        TextView textView = (TextView) baseViewHolder.getView(R.id.txtLeft);
        TextView textView2 = (TextView) baseViewHolder.getView(R.id.txtRight);
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.imgLeft);
        TextView textView3 = (TextView) baseViewHolder.getView(R.id.txtLeftBottom);
        ImageView imageView2 = (ImageView) baseViewHolder.getView(R.id.imgRight);
        ImageView imageView3 = (ImageView) baseViewHolder.getView(R.id.imgRightForward);
        View view = baseViewHolder.getView(R.id.itemContainer);
        // Computed regardless of mode, but it only affects the row while selectionMode is true.
        boolean contains = selectedIds.contains(record.getId());
        if (selectionMode) {
            imageView3.setVisibility(View.VISIBLE);
            imageView3.setImageResource(contains ? R.drawable.ic_memory_selected : R.drawable.ic_memory_unselected);
            imageView3.clearColorFilter();
        } else {
            imageView3.setVisibility(View.GONE);
        }
        long reminderTime = record.getReminderTime();
        // A reminder shows only when the flag is set and its time is still ahead of now. A past
        // reminder hides the whole container even though hasReminder is true.
        if (record.isHasReminder() && reminderTime > System.currentTimeMillis()) {
            view.setVisibility(View.VISIBLE);
            String pattern = context.getString(R.string.memory_time_pattern);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            textView3.setText(context.getString(R.string.memory_reminder_at, new Object[] { simpleDateFormat.format(new Date(reminderTime)) }));
            imageView2.setColorFilter(context.getResources().getColor(R.color.accent_selected));
            textView3.setTextColor(context.getResources().getColor(R.color.accent_selected));
        } else {
            view.setVisibility(View.GONE);
        }
        String imagePath = record.getImagePath();
        boolean isEmpty = TextUtils.isEmpty(imagePath);
        if (!isEmpty) {
            imageView.setVisibility(View.VISIBLE);
            // Converts 8dp to whole pixels, truncating any fraction; for example, a density of
            // 2.75 gives 22 px.
            int dp8 = (int) (8 * context.getResources().getDisplayMetrics().density);
            RequestBuilder request = com.bumptech.glide.Glide.with(context).load(imagePath);
            // The array order is the order applied, so the image is cropped to the view first and
            // the corners are rounded on the cropped result.
            Transformation[] transformations = { new CenterCrop(), new RoundedCorners(dp8) };
            ((RequestBuilder) request.transform(new MultiTransformation(transformations))).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        String content = record.getContent();
        // Text appears only for records without an image, so a record with both an image and
        // content shows just the thumbnail.
        if (!TextUtils.isEmpty(content) && isEmpty) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
        String timePattern = context.getString(R.string.memory_time_pattern);
        SimpleDateFormat sdf = new SimpleDateFormat(timePattern, Locale.getDefault());
        textView2.setText(sdf.format(new Date(record.getTimestamp())));
        // Set again on every bind so that a recycled row acts on the record it now shows, not the
        // one it showed before.
        baseViewHolder.itemView.setOnClickListener(new ClickHandler(1, this, record));
    }

    public void setSelectionMode(boolean mode) {
        // Skips the full rebind and the listener call when the mode is unchanged.
        if (this.selectionMode != mode) {
            this.selectionMode = mode;
            if (!mode) {
                // Because leaving the mode discards all marks, the listener then always receives
                // 0.
                selectedIds.clear();
            }
            // A full refresh is needed because every record row's icon visibility depends on the
            // mode.
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds.size());
            }
        }
    }

}
