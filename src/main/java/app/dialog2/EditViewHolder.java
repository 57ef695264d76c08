package app.dialog2;

/**
 * A type app.audio.record.ActionDispatcher declares; its callers reach the dispatcher through its
 * other types, so this one declares no method of its own.
 */
public interface EditViewHolder {
}
