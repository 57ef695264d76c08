package app.events;

/**
 * A recording renamed on its playback screen: the new name, the file's old and new paths and the
 * record's position in the list. Posted on the default EventBus; the record list updates the row.
 */
public final class FileRenameEvent {
    public String name;
    public String oldPath;
    public String newPath;
    public int position = -1;
}
