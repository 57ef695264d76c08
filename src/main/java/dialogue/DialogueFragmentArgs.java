/*
 * Wraps a map of navigation arguments for the dialogue screen and reads the phone and glasses
 * language strings from it by key. Equality, hashing and the string form use only those two
 * entries, so other keys in the map do not affect them.
 */
package dialogue;

import java.util.HashMap;

public final class DialogueFragmentArgs {
    /**
     * The map is raw, so the getters cast. A non-String value stored under either key throws
     * ClassCastException when it is read.
     */
    public final HashMap arguments = new HashMap();

    public final String getGlassesLanguage() {
        return (String)this.arguments.get("glassesLanguage");
    }

    public final String getPhoneLanguage() {
        return (String)this.arguments.get("phoneLanguage");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            Class class_ = object.getClass();
            if (DialogueFragmentArgs.class == class_) {
                DialogueFragmentArgs other = (DialogueFragmentArgs)object;
                // Key presence is compared separately from the value because get returns null both
                // for a missing key and for a key mapped to null. A map holding phoneLanguage=null
                // therefore differs from a map without that key.
                if (this.arguments.containsKey("phoneLanguage") != other.arguments.containsKey("phoneLanguage")) {
                    return false;
                }
                String string2 = this.getPhoneLanguage();
                if (string2 != null ? !string2.equals(other.getPhoneLanguage()) : other.getPhoneLanguage() != null) {
                    return false;
                }
                if (this.arguments.containsKey("glassesLanguage") != other.arguments.containsKey("glassesLanguage")) {
                    return false;
                }
                String string3 = this.getGlassesLanguage();
                String string4 = other.getGlassesLanguage();
                if (string3 != null ? !string3.equals(string4) : string4 != null) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int n = 0;
        int n2 = this.getPhoneLanguage() != null ? this.getPhoneLanguage().hashCode() : 0;
        if (this.getGlassesLanguage() != null) {
            n = this.getGlassesLanguage().hashCode();
        }
        // Example: phone "en" (hash 3241) with no glasses language gives (3241 + 31) * 31 + 0 =
        // 101432. Key presence is ignored here, which stays consistent with equals because equal
        // objects have equal values.
        n = (n2 + 31) * 31 + n;
        return n;
    }

    @Override
    public final String toString() {
        return "DialogueFragmentArgs{phoneLanguage=" + this.getPhoneLanguage() + ", glassesLanguage=" + this.getGlassesLanguage() + "}";
    }
}
