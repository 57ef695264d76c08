/*
 * Wraps one MessageItem so MemoryEventTask can reload it after each save.
 */
package gallalin;

public final class MemoryListenerEntry {
    public final MessageItem processor;

    public MemoryListenerEntry(MessageItem messageItem) {
        this.processor = messageItem;
    }
}
