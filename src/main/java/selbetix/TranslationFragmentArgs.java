/*
 * Holds navigation arguments for the translation screen in a raw HashMap under the keys
 * sourceLanguage and targetLanguage, which the getters read back as Strings. equals, hashCode and
 * toString are built only from these two entries.
 */
package selbetix;

import java.util.HashMap;

public final class TranslationFragmentArgs {
    public final HashMap arguments = new HashMap();
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            TranslationFragmentArgs that = (TranslationFragmentArgs) obj;
            // Key presence is compared separately from the value, so a key mapped to null is not
            // equal to an absent key, even though both getters return null.
            if (this.arguments.containsKey("sourceLanguage") != that.arguments.containsKey("sourceLanguage")) {
                return false;
            }
            if (getSourceLanguage() != null) {
                if (!getSourceLanguage().equals(that.getSourceLanguage())) {
                    return false;
                }
            } else if (that.getSourceLanguage() != null) {
                return false;
            }
            if (this.arguments.containsKey("targetLanguage") != that.arguments.containsKey("targetLanguage")) {
                return false;
            }
            if (getTargetLanguage() != null) {
                if (!getTargetLanguage().equals(that.getTargetLanguage())) {
                    return false;
                }
                return true;
            } else if (that.getTargetLanguage() != null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    public final String getSourceLanguage() {
        return (String) this.arguments.get("sourceLanguage");
    }
    public final String getTargetLanguage() {
        return (String) this.arguments.get("targetLanguage");
    }
    @Override
    public final int hashCode() {
        // Example: with both languages null, the hash is (0 + 31) * 31 + 0 = 961. hashCode ignores
        // key presence, which equals checks, so such unequal args still share a hash.
        return (((getSourceLanguage() != null ? getSourceLanguage().hashCode() : 0) + 31) * 31) + (getTargetLanguage() != null ? getTargetLanguage().hashCode() : 0);
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TranslationFragmentArgs{");
        sb.append("sourceLanguage=");
        sb.append(getSourceLanguage());
        sb.append(", targetLanguage=");
        sb.append(getTargetLanguage());
        sb.append("}");
        return sb.toString();
    }
}
