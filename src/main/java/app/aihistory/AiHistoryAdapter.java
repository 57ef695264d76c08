/*
 * Binds AI chat history events to list rows, each showing an optional user message, image
 * attachment and assistant reply under a time header. A full bind sets visibility, text, image
 * loading and click handlers, while a partial bind carrying the streaming payload only refreshes
 * the texts and the waiting dots. In select mode the rows show check boxes whose listeners write
 * selection flags into the events, and the counting and select-all methods read and write those
 * same flags. Outside select mode, long presses open the shared popup through
 * EventLongClickListener, which stores the pressed text or image path back into this adapter.
 */
package app.aihistory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.ai.history.StateSyncer;
import app.callback.AudioDispatcher;
import app.recording.playback.MorePopupWindow;
import holder.BaseViewHolder;
import view.BaseListAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.ai.widget.WaitingDotsTextView;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public final class AiHistoryAdapter extends BaseListAdapter {
    /**
     * Set in onCreateViewHolder and used for colors, strings and the 24-hour check in formatTime,
     * so it stays null until the first holder has been created.
     */
    public Context context;
    /**
     * Shared popup for long presses; EventLongClickListener uses it without a null check, so it
     * must be set before any long press in normal mode.
     */
    public MorePopupWindow popupWindow;
    /**
     * Attachment path of the last long-pressed image, written by EventLongClickListener, which
     * leaves selectedText unchanged in that case.
     */
    public String selectedImagePath;
    /**
     * Notified by AiEventCheckListener after each check change; may be null.
     */
    public StateSyncer selectionListener;
    /**
     * User or reply text of the last long-pressed text view.
     */
    public String selectedText;
    /**
     * When non-null, long presses are ignored while a chat is in progress.
     */
    public AudioDispatcher aiEventTask;
    /**
     * Switches every bind between normal mode (long-press popups, image opening) and select mode
     * (check boxes, tap to toggle).
     */
    public boolean selectMode;

    /**
     * Full bind for one row; obj is used for the content, but the time-header check reads the
     * items at i and i - 1 from getItems(), so obj is expected to be the item at i.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, Object obj) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) obj;
        // A null or empty event hides the divider group and returns at once, leaving the other
        // views as the recycled holder last had them.
        boolean isEmptyEvent = aiHistoryEvent == null || aiHistoryEvent.isEmpty();
        baseViewHolder.setGone(R.id.group_ai_history_divider, isEmptyEvent);
        if (isEmptyEvent) {
            return;
        }
        ImageView imageView = (ImageView) baseViewHolder.findView(R.id.iv_ai_event_attachment);
        TextView textView = (TextView) baseViewHolder.findView(R.id.tv_ai_event_user);
        TextView textView2 = (TextView) baseViewHolder.findView(R.id.tv_ai_event_assistant);
        WaitingDotsTextView waitingDotsTextView = (WaitingDotsTextView) baseViewHolder.findView(R.id.awdtv);
        CheckBox checkBox = (CheckBox) baseViewHolder.findView(R.id.cb_ai_history_attachment);
        CheckBox checkBox2 = (CheckBox) baseViewHolder.findView(R.id.cb_ai_history_user);
        CheckBox checkBox3 = (CheckBox) baseViewHolder.findView(R.id.cb_ai_history_assistant);
        // Example for the header check below: a previous item at 12:00:00 and this one at 12:09:59
        // differ by 599000 ms, under 600000, so the header is hidden; at 12:10:00 it shows.
        long date = ((AiHistoryEvent) getItems().get(i)).getDate();
        // The time header belongs to the first item and to items after a gap of ten minutes or more
        baseViewHolder.setGone(R.id.tv_ai_event_time, !(i == 0 || date - ((AiHistoryEvent) getItems().get(i - 1)).getDate() >= 600000));
        long date2 = aiHistoryEvent.getDate();
        // Calendar dates are compared in the device time zone; today and yesterday get a localized
        // word plus the time, and older dates get a month-day label with the year added only when
        // it differs from the current year.
        LocalDate localDate = Instant.ofEpochMilli(date2).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate now = LocalDate.now();
        LocalDate minusDays = now.minusDays(1L);
        String format;
        if (localDate.isEqual(now)) {
            format = getContext().getString(R.string.ai_event_time_today) + ", " + formatTime(date2);
        } else if (localDate.isEqual(minusDays)) {
            format = getContext().getString(R.string.ai_event_time_yesterday) + ", " + formatTime(date2);
        } else {
            // Chinese, Japanese and Korean get a numeric month and day with unit characters,
            // Korean using its own; every other language gets a short month name and day.
            boolean sameYear = LocalDate.now().getYear() == localDate.getYear();
            Locale locale = Locale.getDefault();
            String language = Locale.getDefault().getLanguage();
            format = localDate.format(language.equals("zh") || language.equals("ja") || language.equals("ko") ? DateTimeFormatter.ofPattern(sameYear ? locale.getLanguage().equals("ko") ? "M월d일" : "M月d日" : locale.getLanguage().equals("ko") ? "yyyy년M월d일" : "yyyy年M月d日", locale) : DateTimeFormatter.ofPattern(sameYear ? "MMM d" : "MMM d, yyyy", locale)) + ", " + formatTime(date2);
        }
        ((TextView) baseViewHolder.findView(R.id.tv_ai_event_time)).setText(format);
        String user = aiHistoryEvent.getUser();
        // Each part's row is hidden when its content is empty, so an event may show any subset of
        // user text, attachment and reply.
        baseViewHolder.setGone(R.id.ll_ai_history_user, TextUtils.isEmpty(user));
        ((TextView) baseViewHolder.findView(R.id.tv_ai_event_user)).setText(user);
        baseViewHolder.setGone(R.id.ll_ai_history_attachment, TextUtils.isEmpty(aiHistoryEvent.getAttachment()));
        if (TextUtils.isEmpty(aiHistoryEvent.getAttachment())) {
            // The listener is cleared because the holder is recycled and could still carry a
            // handler bound to another event's file.
            imageView.setOnClickListener(null);
        } else {
            File file = new File(aiHistoryEvent.getAttachment());
            Context context = getContext();
            RequestBuilder<Drawable> request = Glide.with(context).as(Drawable.class).load(file);
            request.fitCenter().into(imageView);
            // In select mode a tap on the image toggles the attachment box (mode 3 falls to
            // CheckToggleClickListener's default branch); otherwise ClickHandler receives the
            // file.
            if (this.selectMode) {
                imageView.setOnClickListener(new CheckToggleClickListener(checkBox, aiHistoryEvent, 3));
            } else {
                imageView.setOnClickListener(new ClickHandler(0, this, file));
            }
        }
        String assistant = aiHistoryEvent.getAssistant();
        // The dots show only while the event asks for them, no reply text exists yet, and select
        // mode is off; the reply row stays visible when either the text or the dots are shown.
        boolean showWaiting = aiHistoryEvent.isShowAssistantWaiting() && TextUtils.isEmpty(assistant) && !this.selectMode;
        baseViewHolder.setGone(R.id.ll_ai_history_assistant, TextUtils.isEmpty(assistant) && !showWaiting);
        baseViewHolder.setGone(R.id.tv_ai_event_assistant, TextUtils.isEmpty(assistant));
        baseViewHolder.setGone(R.id.awdtv, !showWaiting);
        if (showWaiting) {
            waitingDotsTextView.animating = true;
            waitingDotsTextView.startAnimation();
        } else {
            waitingDotsTextView.stopAnimation();
        }
        String assistantText = assistant;
        // '#' and '*' are stripped from the displayed reply, so "**Yes**" shows as "Yes"; the
        // unstripped text is compared below with the empty-result string to choose the alternative
        // color.
        if (!TextUtils.isEmpty(assistantText)) {
            assistantText = assistantText.replaceAll("[#*]", "");
        }
        ((TextView) baseViewHolder.findView(R.id.tv_ai_event_assistant)).setText(assistantText);
        ((TextView) baseViewHolder.findView(R.id.tv_ai_event_assistant)).setTextColor(this.context.getColor((TextUtils.isEmpty(assistant) || !assistant.equals(this.context.getString(R.string.ai_empty_result))) ? R.color.color_BCBFCD : R.color.color_FF1A1A));
        // The three check boxes appear only in select mode.
        baseViewHolder.setGone(R.id.cb_ai_history_user, !this.selectMode);
        baseViewHolder.setGone(R.id.cb_ai_history_attachment, !this.selectMode);
        baseViewHolder.setGone(R.id.cb_ai_history_assistant, !this.selectMode);
        textView.setClickable(!this.selectMode);
        textView2.setClickable(!this.selectMode);
        imageView.setClickable(!this.selectMode);
        LinearLayout linearLayout = (LinearLayout) baseViewHolder.findView(R.id.ll_ai_history_attachment);
        LinearLayout linearLayout2 = (LinearLayout) baseViewHolder.findView(R.id.ll_ai_history_user);
        LinearLayout linearLayout3 = (LinearLayout) baseViewHolder.findView(R.id.ll_ai_history_assistant);
        // In select mode every box mirrors its event flag and gets a fresh AiEventCheckListener,
        // the row layouts toggle their box through mode 2, and long presses are removed so no
        // popup opens.
        if (this.selectMode) {
            checkBox2.setChecked(aiHistoryEvent.isSelectedUser());
            checkBox2.setOnCheckedChangeListener(new AiEventCheckListener(this, checkBox2, aiHistoryEvent));
            checkBox.setChecked(aiHistoryEvent.isSelectedAttachment());
            checkBox.setOnCheckedChangeListener(new AiEventCheckListener(this, checkBox, aiHistoryEvent));
            checkBox3.setChecked(aiHistoryEvent.isSelectedAssistant());
            checkBox3.setOnCheckedChangeListener(new AiEventCheckListener(this, checkBox3, aiHistoryEvent));
            linearLayout.setOnClickListener(new CheckToggleClickListener(checkBox, aiHistoryEvent, 2));
            linearLayout2.setOnClickListener(new CheckToggleClickListener(checkBox2, aiHistoryEvent, 2));
            linearLayout3.setOnClickListener(new CheckToggleClickListener(checkBox3, aiHistoryEvent, 2));
            textView.setOnLongClickListener(null);
            textView2.setOnLongClickListener(null);
            imageView.setOnLongClickListener(null);
        } else {
            if (!this.selectMode) {
                // Normal mode: a long press on any of the three views opens the popup for that
                // view.
                imageView.setOnLongClickListener(new EventLongClickListener(this, imageView, aiHistoryEvent));
            }
            if (!this.selectMode) {
                textView.setOnLongClickListener(new EventLongClickListener(this, textView, aiHistoryEvent));
            }
            if (!this.selectMode) {
                textView2.setOnLongClickListener(new EventLongClickListener(this, textView2, aiHistoryEvent));
            }
        }
        // Tapping the user or reply text toggles its box only in select mode and only when that
        // text exists; otherwise the listener is cleared for recycled holders.
        if (TextUtils.isEmpty(aiHistoryEvent.getUser()) || !this.selectMode) {
            textView.setOnClickListener(null);
        } else {
            textView.setOnClickListener(new CheckToggleClickListener(checkBox2, aiHistoryEvent, 1));
        }
        if (TextUtils.isEmpty(aiHistoryEvent.getAssistant()) || !this.selectMode) {
            textView2.setOnClickListener(null);
        } else {
            textView2.setOnClickListener(new CheckToggleClickListener(checkBox3, aiHistoryEvent, 0));
        }
    }

    /**
     * Partial bind; unless the event is non-null and the payload list contains
     * "payload_streaming", it falls back to the full bind.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, Object obj, List list) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) obj;
        if (aiHistoryEvent == null || list.isEmpty() || !list.contains("payload_streaming")) {
            onBindViewHolder(baseViewHolder, i, aiHistoryEvent);
            return;
        }
        // Streaming update: only the text parts of the item are refreshed
        String user = aiHistoryEvent.getUser();
        // Empty user text is skipped, so the previously shown text stays rather than being
        // cleared.
        if (!TextUtils.isEmpty(user)) {
            ((TextView) baseViewHolder.findView(R.id.tv_ai_event_user)).setText(user);
        }
        String assistant = aiHistoryEvent.getAssistant();
        WaitingDotsTextView waitingDotsTextView = (WaitingDotsTextView) baseViewHolder.findView(R.id.awdtv);
        // Once reply text arrives, the dots are hidden and stopped and the reply row is forced
        // visible.
        if (!TextUtils.isEmpty(assistant)) {
            if (!TextUtils.isEmpty(assistant)) {
                assistant = assistant.replaceAll("[#*]", "");
            }
            ((TextView) baseViewHolder.findView(R.id.tv_ai_event_assistant)).setText(assistant);
            baseViewHolder.setGone(R.id.tv_ai_event_assistant, false);
            baseViewHolder.setGone(R.id.awdtv, true);
            waitingDotsTextView.stopAnimation();
            baseViewHolder.setGone(R.id.ll_ai_history_assistant, false);
            return;
        }
        // No reply yet: the dots appear under the same conditions as in the full bind; otherwise
        // the whole reply row is hidden.
        if (aiHistoryEvent.isShowAssistantWaiting() && !this.selectMode) {
            baseViewHolder.setGone(R.id.tv_ai_event_assistant, true);
            baseViewHolder.setGone(R.id.awdtv, false);
            baseViewHolder.setGone(R.id.ll_ai_history_assistant, false);
            waitingDotsTextView.animating = true;
            waitingDotsTextView.startAnimation();
            return;
        }
        baseViewHolder.setGone(R.id.tv_ai_event_assistant, true);
        baseViewHolder.setGone(R.id.awdtv, true);
        baseViewHolder.setGone(R.id.ll_ai_history_assistant, true);
        waitingDotsTextView.stopAnimation();
    }

    /**
     * Captures the context for later color and time-format lookups; every row inflates
     * item_ai_event whatever the view type i is.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int i, ViewGroup viewGroup) {
        this.context = context;
        return new BaseViewHolder(viewGroup, R.layout.item_ai_event);
    }

    /**
     * Formats epoch milliseconds as a clock time in the device zone, following the system 24-hour
     * setting, e.g. "21:05" or "09:05 PM" in an English locale.
     */
    public final String formatTime(long j) {
        return Instant.ofEpochMilli(j).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(DateFormat.is24HourFormat(this.context) ? "HH:mm" : "hh:mm a", Locale.getDefault()));
    }

    /**
     * Counts a selected flag only when its part has content, so a leftover flag on an empty part
     * is ignored; an event with user text and reply both selected and no attachment adds 2.
     */
    public final int countCheckedFields() {
        int i = 0;
        List<Object> items = getItems();
        for (int i2 = 0; i2 < items.size(); i2++) {
            AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) items.get(i2);
            if (!TextUtils.isEmpty(aiHistoryEvent.getUser()) && aiHistoryEvent.isSelectedUser()) {
                i++;
            }
            if (!TextUtils.isEmpty(aiHistoryEvent.getAttachment()) && aiHistoryEvent.isSelectedAttachment()) {
                i++;
            }
            if (!TextUtils.isEmpty(aiHistoryEvent.getAssistant()) && aiHistoryEvent.isSelectedAssistant()) {
                i++;
            }
        }
        return i;
    }

    /**
     * True only when the list is non-empty and every non-empty part of every item is selected; an
     * item with no content never fails the check.
     */
    public final boolean allFieldsChecked() {
        List<Object> items = getItems();
        if (items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) items.get(i);
            if ((!TextUtils.isEmpty(aiHistoryEvent.getUser()) && !aiHistoryEvent.isSelectedUser()) || ((!TextUtils.isEmpty(aiHistoryEvent.getAttachment()) && !aiHistoryEvent.isSelectedAttachment()) || (!TextUtils.isEmpty(aiHistoryEvent.getAssistant()) && !aiHistoryEvent.isSelectedAssistant()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets only the flags of non-empty parts, leaving the flags of empty parts as they were, then
     * rebinds every row; selectionListener is not notified here.
     */
    public final void setAllChecked(boolean checked) {
        List<Object> items = getItems();
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                AiHistoryEvent aiHistoryEvent = (AiHistoryEvent) items.get(i);
                if (!TextUtils.isEmpty(aiHistoryEvent.getUser())) {
                    aiHistoryEvent.setSelectedUser(checked);
                }
                if (!TextUtils.isEmpty(aiHistoryEvent.getAttachment())) {
                    aiHistoryEvent.setSelectedAttachment(checked);
                }
                if (!TextUtils.isEmpty(aiHistoryEvent.getAssistant())) {
                    aiHistoryEvent.setSelectedAssistant(checked);
                }
            }
        }
        notifyDataSetChanged();
    }
}
