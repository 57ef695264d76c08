/*
 * Fills each recycled view with a history row: the session's source and target languages joined by
 * an arrow, and its start time as year-month-day hours:minutes. Selection lives on the row object,
 * not the view, so a recycled view takes it back on every bind. editMode and onSelectionChanged
 * are read only while binding.
 */
package app.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;

import view.BaseListAdapter;

/**
 * The interpretation history: one row per session (its languages and start time). In edit mode
 * each row's check box selects the session and onSelectionChanged runs.
 */
public final class InterpretationHistoryAdapter extends BaseListAdapter {
    /**
     * Rows already on screen keep their old check box visibility until they are bound again.
     */
    public boolean editMode;
    public Runnable onSelectionChanged;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.interpretation_history_item, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        SimultaneousHistorySession row = (SimultaneousHistorySession) item;
        SimultaneousSession session = row.getSession();
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.interpretation_history_languages))
                .setText(session.getSourceLanguage() + " → " + session.getTargetLanguage());
        ((TextView) view.findViewById(R.id.interpretation_history_time))
                .setText(DateFormat.format("yyyy-MM-dd HH:mm", session.getStartTime()));
        CheckBox check = view.findViewById(R.id.interpretation_history_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked because a recycled view still holds the
        // previous row's listener, which would otherwise write this state onto that row and fire
        // the callback.
        check.setOnCheckedChangeListener(null);
        check.setChecked(row.isSelected());
        check.setOnCheckedChangeListener((button, checked) -> {
            row.setSelected(checked);
            // Null is allowed here, and the row's selection is still stored.
            if (onSelectionChanged != null) {
                onSelectionChanged.run();
            }
        });
    }
}
