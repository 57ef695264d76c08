/*
 * Mapper with two jobs chosen by mode. Mode 0 takes a stored PrompterContent, carries its create
 * time, use count, stamps and glass file name into the held content, and returns a Completable
 * that writes it. Any other mode takes a list of stamp ids already in use, assigns a fresh file
 * stamp and update stamp that avoid them, and returns a Single that writes the content. Both paths
 * change the held content before the write task is built, so the write sees the merged values.
 */
package prompter;

import android.text.TextUtils;

import app.db.dao.PrompterContentStore;
import app.db.dao.PrompterContentWriteTask;
import app.lorromex.IntPair;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.utils.FileMover;

import db.migrations.MigrationConstants;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ContentMerger implements app.func.Mapper {
    public final int mode;
    public final PrompterContent content;

    public ContentMerger(PrompterContent prompterContent, int mode) {
        this.mode = mode;
        this.content = prompterContent;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
	        PrompterContent stored = (PrompterContent) obj;
	        String storedTitle = stored.getTitle();
	        String title = this.content.getTitle();
	        String storedText = stored.getContent();
	        String text = this.content.getContent();
	        // Null and empty strings count as equal when comparing title and text
	        boolean titleSame;
	        if (storedTitle == null) {
	            titleSame = title == null || title.length() == 0;
	        } else {
	            titleSame = title != null ? storedTitle.equals(title) : storedTitle.length() == 0;
	        }
	        boolean changed;
	        if (titleSame) {
	            boolean textSame;
	            if (storedText == null) {
	                textSame = text == null || text.length() == 0;
	            } else {
	                textSame = text != null ? storedText.equals(text) : storedText.length() == 0;
	            }
	            changed = !textSame;
	        } else {
	            changed = true;
	        }
	        this.content.setCreateTime(stored.getCreateTime());
	        // The last-used time is refreshed only when the title or text changed; otherwise the
	        // stored time is kept.
	        this.content.setLastUsedTime(changed ? System.currentTimeMillis() : stored.getLastUsedTime());
	        this.content.setUseCount(stored.getUseCount());
	        // A positive stored file stamp wins over the held one, and a fresh stamp is drawn only
	        // when neither side has a positive stamp.
	        int stamp = stored.getFileStampId() > 0 ? stored.getFileStampId() : this.content.getFileStampId();
	        if (stamp <= 0) {
	            stamp = FileMover.nextFreeStamps(FileMover.nowStamp(), Collections.EMPTY_SET).kind;
	        }
	        this.content.setFileStampId(stamp);
	        int updateStamp = stored.getUpdateStampId() > 0 ? stored.getUpdateStampId() : stamp;
	        if (changed) {
	            int base = FileMover.nowStamp();
	            if (base <= 0) {
	                base = 1;
	            }
	            // Example: with a stored update stamp of 5, nowStamp 3 gives max(3, 6) = 6 and
	            // nowStamp 10 gives 10, so a change moves a positive stored stamp forward.
	            updateStamp = updateStamp <= 0 ? base : Math.max(base, updateStamp + 1);
	        } else if (this.content.getUpdateStampId() > 0) {
	            updateStamp = this.content.getUpdateStampId();
	        }
	        this.content.setUpdateStampId(updateStamp);
	        if (TextUtils.isEmpty(this.content.getGlassFileName()) && !TextUtils.isEmpty(stored.getGlassFileName())) {
	            this.content.setGlassFileName(stored.getGlassFileName());
	        }
	        PrompterContentStore store = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentStore();
	        PrompterContentWriteTask writeTask = new PrompterContentWriteTask(store, this.content, 1);
	        return io.reactivex.rxjava3.core.Completable.fromCallable(writeTask);
            }
            default: {
	        List<Integer> list = (List) obj;
	        HashSet hashSet = new HashSet();
	        if (list != null) {
	            for (Integer num : list) {
	                // Null and non-positive ids are dropped, so only real stamps count as taken.
	                if (num != null && num.intValue() > 0) {
	                    hashSet.add(num);
	                }
	            }
	        }
	        IntPair identity = FileMover.nextFreeStamps(FileMover.nowStamp(), hashSet);
	        PrompterContent prompterContent = this.content;
	        prompterContent.setFileStampId(identity.kind);
	        prompterContent.setUpdateStampId(identity.limit);
	        PrompterContentStore store = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).prompterContentStore();
	        PrompterContentWriteTask writeTask = new PrompterContentWriteTask(store, prompterContent, 0);
	        return io.reactivex.rxjava3.core.Single.fromCallable(writeTask);
            }
        }
    }
}
