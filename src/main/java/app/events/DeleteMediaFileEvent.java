package app.events;

import java.util.List;
import java.util.Set;

/**
 * Posted on the default EventBus once local media files were deleted: the deleted items (each
 * carrying its path) and the paths found already missing, which the media lists drop as well.
 */
public final class DeleteMediaFileEvent {
    public final List paths;
    public final Set deleteSource;

    public DeleteMediaFileEvent(List paths, Set deleteSource) {
        this.paths = paths;
        this.deleteSource = deleteSource;
    }
}
