package translate;

import app.live.VersionedLiveData;

import com.dravelio.glasses.conn.protos.TranslateStatus;

/**
 * The translation state the glasses reported last, published to observers on the main thread.
 */
public final class TranslateStateHolder {
    public final VersionedLiveData state = new VersionedLiveData();

    public final void onStatusChanged(TranslateStatus status) {
        state.postValue(status);
    }
}
