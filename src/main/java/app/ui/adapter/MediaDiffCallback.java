/*
 * Tells a list differ whether two entries are the same entry and whether that entry changed, for
 * one of three entry types fixed by mode. areItemsTheSame matches media items by path, and
 * prompter contents and history sessions by numeric id. areContentsTheSame then compares the
 * fields each type shows. A mode that does not match the actual entries fails with a
 * ClassCastException on the first comparison.
 */
package app.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;
import com.dravelio.glasses.bean.MediaItem;

import java.util.Objects;

public final class MediaDiffCallback extends DiffUtil.ItemCallback<Object> {

    /**
     * Selects the type of the compared items <br>
     * 0 for media items <br>
     * 1 for prompter contents <br>
     * any other value for simultaneous history sessions
     */
    public MediaDiffCallback(int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public final boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        // Each case casts both arguments to the type selected by mode.
        switch (mode) {
            case 0: {
                MediaItem oldData = (MediaItem) oldItem;
                MediaItem newData = (MediaItem) newItem;
                // Two media items with the same path count as one entry even if other fields
                // differ; two null paths also match.
                return Objects.equals(oldData.getPath(), newData.getPath());
            }
            case 1: {
                PrompterContent oldData = (PrompterContent) oldItem;
                PrompterContent newData = (PrompterContent) newItem;
                return oldData.id == newData.id;
            }
            default: {
                SimultaneousHistorySession oldData = (SimultaneousHistorySession) oldItem;
                SimultaneousHistorySession newData = (SimultaneousHistorySession) newItem;
                SimultaneousSession olderSession = oldData.getSession();
                SimultaneousSession newerSession = newData.getSession();
                // History sessions are matched by the id of the wrapped session, not by the
                // wrapper.
                return olderSession.id == newerSession.id;
            }
        }
    }

    @Override
    public final boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        switch (mode) {
            // Media items match in content only if every listed field matches. Duration, path and
            // date use Objects.equals, so null on both sides counts as equal.
            case 0: {
                MediaItem oldInfo = (MediaItem) oldItem;
                MediaItem newInfo = (MediaItem) newItem;

                // 比较所有可能变更的字段
                return oldInfo.getType() == newInfo.getType() &&
                        oldInfo.isSelected() == newInfo.isSelected() &&
                        oldInfo.isAntiShake() == newInfo.isAntiShake() &&
                        oldInfo.isStabilizing() == newInfo.isStabilizing() &&
                        oldInfo.isNormalizing() == newInfo.isNormalizing() &&
                        oldInfo.getCreateMills() == newInfo.getCreateMills() &&
                        oldInfo.getFileModifiedMs() == newInfo.getFileModifiedMs() &&
                        oldInfo.getFileSize() == newInfo.getFileSize() &&
                        Objects.equals(oldInfo.getDuration(), newInfo.getDuration()) &&
                        Objects.equals(oldInfo.getPath(), newInfo.getPath()) &&
                        Objects.equals(oldInfo.getDate(), newInfo.getDate());
            }
            case 1: {
                PrompterContent oldInfo = (PrompterContent) oldItem;
                PrompterContent newInfo = (PrompterContent) newItem;
                // Prompter contents count as changed when the title, the text or the last-used
                // time differs.
                return oldInfo.getTitle().equals(newInfo.getTitle()) &&
                        oldInfo.getContent().equals(newInfo.getContent()) &&
                        oldInfo.getLastUsedTime() == newInfo.getLastUsedTime();
            }
            default: {
                SimultaneousHistorySession oldInfo = (SimultaneousHistorySession) oldItem;
                SimultaneousHistorySession newInfo = (SimultaneousHistorySession) newItem;
                // For sessions the summary is compared only by being empty or not. A summary
                // edited from "a" to "b" counts as unchanged, but one going from null to "b"
                // counts as changed. TextUtils.equals treats two null languages as equal.
                SimultaneousSession olderSession = oldInfo.getSession();
                SimultaneousSession newerSession = newInfo.getSession();

                // 比较所有可能变更的字段
                return oldInfo.isSelected() == newInfo.isSelected() &&
                        olderSession.getDuration() == newerSession.getDuration() &&
                        olderSession.getStartTime() == newerSession.getStartTime() &&
                        TextUtils.equals(olderSession.getSourceLanguage(), newerSession.getSourceLanguage()) &&
                        TextUtils.equals(olderSession.getTargetLanguage(), newerSession.getTargetLanguage()) &&
                        TextUtils.isEmpty(olderSession.getSummary()) == TextUtils.isEmpty(newerSession.getSummary());
            }
        }
    }
}
