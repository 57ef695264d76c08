package app.callback;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import androidx.media3.ui.PlayerView;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.LoadEventInfo;
import app.imaging2.StampedId;
import app.keepalive.VideoPreview;
import app.log.AppLog;
import app.reminder.StateNames;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.home.media.imageeditor.EditSnapshot;
import com.dravelio.glasses.home.media.imageeditor.ImageEditor;
import com.dravelio.glasses.home.media.imageeditor.ImageEditorViewModel;
import com.dravelio.glasses.home.media.imageeditor.ImageFilterCatalog;
import events.LoadEventListener;
import imageedit.EditParams;
import session.SessionState;
import translation.dialogue.DialogueRequester;
import translation.dialogue.SessionConfig;
import java.util.ArrayList;
import java.util.Map;

/**
 * Library code that R8 merged into {@link TaskRunnable}: media3's MediaSourceEventListener
 * load-event delivery (kind 0, with its constructor). media3 holds it; nothing in the app creates
 * this kind, so this file stays out of the build (build/excluded.txt).
 */
final class TaskRunnableLibraryInternals {
    int kind;
    Object target;
    Object payload;

    Object extraA;
    Object extraB;
    int index;

    /**
     * This form always yields kind 0, so index carries the extra value passed to onDataRead.
     */
    TaskRunnableLibraryInternals(MediaSourceEventRelay owner, Pair args, LoadEventInfo request, MediaLoadData response, int index) {
        this.kind = 0;
        this.target = owner;
        this.payload = args;
        this.extraA = request;
        this.extraB = response;
        this.index = index;
    }

    void run() {
        switch (this.kind) {
            case 0:
                MediaSourceEventRelay relay = (MediaSourceEventRelay) target;
                LoadEventListener host = (LoadEventListener) relay.host.listener;
                Pair args = (Pair) payload;
                int i = ((Integer) args.first).intValue();
                StampedId fetchInfo = (StampedId) args.second;
                host.onDataRead(i, fetchInfo, (LoadEventInfo) extraA, (MediaLoadData) extraB, index);
                break;
        }
    }
}
