package app.lorromex;

/**
 * One local teleprompter text as the sync compares it with the glasses' list: its local id, its
 * create stamp on the glasses (id), its title (text), the name the glasses hold (previousText) and
 * its update stamp (version).
 */
public final class ChangeItem {
    public final int localId;
    public final int id;
    public final String text;
    public final String previousText;
    public final int version;

    public ChangeItem(int localId, int id, String text, String previousText, int version) {
        this.localId = localId;
        this.id = id;
        this.text = text;
        this.previousText = previousText;
        this.version = version;
    }
}
