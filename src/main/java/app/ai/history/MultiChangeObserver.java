/*
 * Reacts to LiveData changes for four screens, with kind fixing both the owner's type and what the
 * value must be. Kind 0 asks the history view model for the character list again, kind 1 shows a
 * memory list grouped under date headers or an empty state, kind 2 feeds recording status to the
 * home screen, and other kinds fill the timbre settings adapter. The owner is cast on every
 * change, so an owner that does not match its kind throws ClassCastException at the first update.
 */
package app.ai.history;

import android.view.View;
import app.databinding.ShareOptionsBinding;

import app.home.HomeFragment;

import app.memory.MemoryListFragment;

import app.ui.settings.AiTimbreAdapter;

import lut.SortComparator;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.ai.memory.bean.MemoryListItem;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MultiChangeObserver implements Observer {
    public final int kind;
    public final Object owner;

    public MultiChangeObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // The character list is requested again only on true. False is ignored.
                if (((Boolean) obj).booleanValue()) {
                    ((AiHistoryFragment) this.owner).historyViewModel.requestCosplayList();
                    break;
                }
                break;
            case 1:
                // Case 1: the value is the memory records for the memory list screen.
                List list = (List) obj;
                MemoryListFragment memoryListFragment = (MemoryListFragment) this.owner;
                ShareOptionsBinding shareOptionsBinding = (ShareOptionsBinding) memoryListFragment.binding;
                // A null or empty list shows the empty view, hides the list and header
                // and clears the adapter. The screen can also close itself.
                if (list == null || list.isEmpty()) {
                    shareOptionsBinding.emptyView.setVisibility(View.VISIBLE);
                    shareOptionsBinding.memoryList.setVisibility(View.GONE);
                    shareOptionsBinding.listHeader.setVisibility(View.GONE);
                    memoryListFragment.adapter.submitList(new ArrayList(), null);
                    if (memoryListFragment.closeWhenEmpty) {
                        memoryListFragment.close();
                        break;
                    }
                } else {
                    shareOptionsBinding.emptyView.setVisibility(View.GONE);
                    shareOptionsBinding.memoryList.setVisibility(View.VISIBLE);
                    shareOptionsBinding.listHeader.setVisibility(View.VISIBLE);
                    ArrayList arrayList = new ArrayList();
                    if (!list.isEmpty()) {
                        // Records are sorted as a copy by SortComparator(11), so the observed list
                        // itself is left unchanged.
                        ArrayList arrayList2 = new ArrayList(list);
                        Collections.sort(arrayList2, new SortComparator(11));
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        Calendar calendar = Calendar.getInstance();
                        int currentYear = Calendar.getInstance().get(1);
                        Locale locale = Locale.getDefault();
                        // The locale's preferred month pattern is used, falling back to plain MMMM
                        // when the pattern is empty or SimpleDateFormat rejects it; the year
                        // format below follows the same rule.
                        String bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "MMMM");
                        if (bestDateTimePattern == null || bestDateTimePattern.length() == 0) {
                            bestDateTimePattern = "MMMM";
                        }
                        DateFormat monthFormat;
                        try {
                            monthFormat = new SimpleDateFormat(bestDateTimePattern, locale);
                        } catch (IllegalArgumentException e) {
                            monthFormat = new SimpleDateFormat("MMMM", locale);
                        }
                        String bestDateTimePattern2 = android.text.format.DateFormat.getBestDateTimePattern(locale, "yyyy");
                        if (bestDateTimePattern2 == null || bestDateTimePattern2.length() == 0) {
                            bestDateTimePattern2 = "yyyy";
                        }
                        DateFormat yearFormat;
                        try {
                            yearFormat = new SimpleDateFormat(bestDateTimePattern2, locale);
                        } catch (IllegalArgumentException e2) {
                            yearFormat = new SimpleDateFormat("yyyy", locale);
                        }
                        // Records of the current year are grouped by month, older ones by year.
                        Iterator it = arrayList2.iterator();
                        while (it.hasNext()) {
                            MemoryRecord memoryRecord = (MemoryRecord) it.next();
                            calendar.setTimeInMillis(memoryRecord.getTimestamp());
                            String groupKey;
                            // calendar.get(1) is the YEAR field: a record from the current year
                            // gets its month name as key, an older one its year text, so two
                            // records from one earlier year share a single group.
                            if (calendar.get(1) == currentYear) {
                                groupKey = monthFormat.format(calendar.getTime());
                            } else {
                                groupKey = yearFormat.format(calendar.getTime());
                            }
                            // LinkedHashMap keeps groups in the order they are first met, so
                            // headers follow the sorted record order.
                            if (!linkedHashMap.containsKey(groupKey)) {
                                linkedHashMap.put(groupKey, new ArrayList());
                            }
                            ((List) linkedHashMap.get(groupKey)).add(memoryRecord);
                        }
                        // The output is flattened as a header item for each group followed by that
                        // group's records.
                        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                            arrayList.add(new MemoryListItem((String) entry.getKey()));
                            Iterator it2 = ((List) entry.getValue()).iterator();
                            while (it2.hasNext()) {
                                arrayList.add(new MemoryListItem((MemoryRecord) it2.next()));
                            }
                        }
                    }
                    memoryListFragment.adapter.submitList(arrayList, null);
                    break;
                }
                break;
            case 2:
                RunningStatus runningStatus = (RunningStatus) obj;
                HomeFragment homeFragment = (HomeFragment) this.owner;
                // Case 2: a status reporting video or audio recording clears the matching starting
                // flag; a null status skips this but is still passed on to both updates below.
                if (runningStatus != null) {
                    if (runningStatus.getVideoRecording()) {
                        homeFragment.videoStarting = false;
                    }
                    if (runningStatus.getAudioRecording()) {
                        homeFragment.audioStarting = false;
                    }
                }
                homeFragment.updateRecordingState(runningStatus);
                homeFragment.refreshControlState();
                break;
            default:
                // Other kinds: an empty list is ignored, leaving the adapter's previous items in
                // place.
                List list2 = (List) obj;
                if (!list2.isEmpty()) {
                    AiTimbreAdapter aiTimbreAdapter = ((SettingAiTimbreActivity) this.owner).adapter;
                    ArrayList arrayList3 = aiTimbreAdapter.items;
                    // The adapter's own items list is cleared and refilled in place, and that same
                    // instance is submitted below.
                    arrayList3.clear();
                    arrayList3.addAll(list2);
                    // selectedPosition becomes the first checked item; if none is checked it keeps
                    // its previous value.
                    for (int position = 0; position < arrayList3.size(); position++) {
                        // Boolean.TRUE.equals treats a null checked value as unchecked.
                        if (Boolean.TRUE.equals(((AiTimbreItem) arrayList3.get(position)).isChecked.mValue)) {
                            aiTimbreAdapter.selectedPosition = position;
                            break;
                        }
                    }
                    aiTimbreAdapter.submitList(arrayList3, null);
                    break;
                }
                break;
        }
    }
}
