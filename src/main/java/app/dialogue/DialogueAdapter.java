/*
 * Gives each dialogue row its view type and decides how streamed chunks fold into an existing
 * message. getItemViewType reads the message's itemType. isSameItem, isSentence and isBlank decide
 * whether two messages share an identity. canMerge adds chunk-type and end-flag checks on top of
 * isSameItem. mergeInto copies the incoming chunk's non-empty fields onto the existing message in
 * place and checks nothing itself, so canMerge is the gate before it.
 */
package app.dialogue;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

import java.util.List;
import java.util.Objects;

import view.ItemTypeProvider;

/**
 * Adapter for dialogue messages. The view type of a row is the message's
 * {@code itemType}; the static helpers decide whether an incoming chunk
 * belongs to an existing message and merge it in.
 */
public final class DialogueAdapter extends ItemTypeProvider {

    /**
     * Keys are the view types returned by getItemViewType, and the binder number can differ from
     * the key: view type 3 uses ItemBinder case 0.
     */
    public DialogueAdapter() {
        // One binder per view type.
        register(3, new ItemBinder(0));
        register(1, new ItemBinder(1));
        register(2, new ItemBinder(2));
    }

    @Override
    public final int getItemViewType(int position, List list) {
        // The cast fails with ClassCastException if the list holds anything but DialogueMessage.
        return ((DialogueMessage) list.get(position)).itemType;
    }

    /**
     * Null input, a different itemType, or two full sentences give false, and so do two non-blank
     * session ids that differ or two non-negative sentence ids that differ. A blank session id or
     * a negative sentence id acts as a wildcard. For example, old (session "", sentence -1) and
     * new (session "a", sentence 5) pass every check and return true.
     */
    public static boolean isSameItem(DialogueMessage oldItem, DialogueMessage newItem) {
        if (oldItem == null || newItem == null) return false;
        if (oldItem.itemType != newItem.itemType) return false;
        // Two messages that both carry a session and a sentence id are not matched here.
        if (isSentence(oldItem) && isSentence(newItem)) return false;
        if (!isBlank(oldItem.translationSessionId)
                && !isBlank(newItem.translationSessionId)
                && !Objects.equals(
                oldItem.translationSessionId,
                newItem.translationSessionId)) {
            return false;
        }
        if (oldItem.sentenceId >= 0 && newItem.sentenceId >= 0
                && oldItem.sentenceId != newItem.sentenceId) {
            return false;
        }
        return true;
    }

    /**
     * Null gives false, and so does a message that lacks either a non-blank session id or a
     * non-negative sentence id.
     */
    public static boolean isSentence(DialogueMessage message) {
        return message != null
                && !isBlank(message.translationSessionId)
                && message.sentenceId >= 0;
    }

    /**
     * Only null or zero length counts as blank, so a string of spaces is not blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Casts each mValue to String, and a null text holder on newItem counts as empty. oldItem's
     * text holders are dereferenced whenever the new text is non-blank, so they must not be null.
     */
    public static void mergeInto(DialogueMessage oldItem, DialogueMessage newItem) {
        String newOriginal = newItem.originalText != null
                ? (String) newItem.originalText.mValue
                : "";
        String newTranslated = newItem.translatedText != null
                ? (String) newItem.translatedText.mValue
                : "";

        // Only merge non-empty fields (preserve old values for incremental updates)
        if (!isBlank(newOriginal)) {
            oldItem.originalText.set(newOriginal);
        }
        if (!isBlank(newTranslated)) {
            oldItem.translatedText.set(newTranslated);
        }
        if (!isBlank(newItem.phoneLanguage)) {
            oldItem.phoneLanguage = newItem.phoneLanguage;
        }
        if (!isBlank(newItem.glassesLanguage)) {
            oldItem.glassesLanguage = newItem.glassesLanguage;
        }
        // sentenceEnd is only ever raised here, never cleared.
        if (newItem.sentenceEnd) {
            oldItem.sentenceEnd = true;
        }
        // A chunkType of 0 leaves the old chunk type in place.
        if (newItem.chunkType != 0) {
            oldItem.chunkType = newItem.chunkType;
        }
        // Both end flags are sticky: once true on either side, they stay true.
        oldItem.transcriptionEnd = oldItem.transcriptionEnd || newItem.transcriptionEnd;
        oldItem.translationEnd = oldItem.translationEnd || newItem.translationEnd;
    }

    /**
     * Example: the incoming chunkType is 1, the existing message has transcriptionEnd false and
     * sentenceEnd true, and both translated texts are "Hi", so the result is true. If both texts
     * are empty, the result is false.
     */
    public static boolean canMerge(
            DialogueMessage existing,
            DialogueMessage incoming) {
        if (!isSameItem(existing, incoming)) return false;
        // After the sentence ended, a chunk only joins when the other text matches.
        if (incoming.chunkType == 1) {
            if (existing.transcriptionEnd) return false;
            if (!existing.sentenceEnd) return true;
            String existingValue = (String) existing.translatedText.mValue;
            String incomingValue = (String) incoming.translatedText.mValue;
            return !isBlank(existingValue)
                    && Objects.equals(existingValue, incomingValue);
        }
        if (incoming.chunkType == 2) {
            if (existing.translationEnd) return false;
            if (!existing.sentenceEnd) return true;
            String existingValue = (String) existing.originalText.mValue;
            String incomingValue = (String) incoming.originalText.mValue;
            return !isBlank(existingValue)
                    && Objects.equals(existingValue, incomingValue);
        }
        // Any other chunk type merges only while the existing sentence is still open.
        return !existing.sentenceEnd;
    }
}
