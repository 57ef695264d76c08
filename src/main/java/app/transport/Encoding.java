/*
 * Value type wrapping a required encoding name; equality and hashing depend on the name alone.
 */
package app.transport;

import app.text.StringUtils;

public final class Encoding {
    public final String name;

    public Encoding(String string) {
        // A null name throws NullPointerException, so name is never null and equals and hashCode
        // need no null check.
        if (string != null) {
            this.name = string;
            return;
        }
        throw new NullPointerException("name is null");
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // instanceof also rejects null.
        if (!(object instanceof Encoding)) {
            return false;
        }
        Encoding other = (Encoding) object;
        return this.name.equals(other.name);
    }

    public int hashCode() {
        // XORs the name's hash with 1000003, so equal names give equal hashes, as equals requires.
        return 1000003 ^ this.name.hashCode();
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Encoding{name=\"");
        return StringUtils.finish(stringBuilder, this.name, "\"}");
    }
}
