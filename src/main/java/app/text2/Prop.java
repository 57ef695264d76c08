/*
 * A named key into a PropHolder's value map. Equality and hashing use only the name, so two Prop
 * instances with the same name read and write the same entry.
 */
package app.text2;

import app.props.PropHolder;
import text.StringUtils;

import java.util.HashMap;

public final class Prop {

    public final String name;

    public Prop(String str) {
        this.name = str;
    }

    public final Object getValue(PropHolder holder) {
        HashMap map = holder.values;
        Object filePath = map.get(this);
        if (filePath != null) {
            return filePath;
        }
        // A missing key throws a NullPointerException whose message is the prop name. A stored
        // null cannot exist, because setValue removes the entry instead.
        throw new NullPointerException(name);
    }

    public final void setValue(PropHolder holder, Object obj) {
        HashMap map = holder.values;
        // Passing null deletes the entry rather than storing null.
        if (obj == null) {
            map.remove(this);
        } else {
            map.put(this, obj);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return name.equals(((Prop) obj).name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    @Override
    public final String toString() {
        return StringUtils.concat(new StringBuilder("Prop{name='"), name, "'}");
    }
}
