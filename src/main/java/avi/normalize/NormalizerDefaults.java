package avi.normalize;

import app.db.dao.TaggedDelegate;

/** The normalize coordinator's shared retry store: the "bk_avi_normalize_retry" preferences. */
public final class NormalizerDefaults {
    public static final TaggedDelegate INSTANCE = new TaggedDelegate(0);

    private NormalizerDefaults() {
    }
}
