/*
 * Serializes Java values as JSON through one android.util.JsonWriter built over the given Writer.
 * writeValue chooses the JSON form: arrays and collections become JSON arrays, maps become
 * objects, and other types go to encoders looked up by their exact runtime class. Object encoders
 * receive this instance as their ObjectEncoderContext and emit fields through the add overloads,
 * which call writeValue again for nested values. Value encoders use the JsonWriter2 methods
 * instead. All output shares the one JsonWriter, so calls must follow JSON nesting order.
 */
package app.json.writer;

import app.json2.EncodingException;
import app.json2.FieldDescriptor;
import app.json2.JsonWriter2;
import app.json2.ObjectEncoder;
import app.json2.ObjectEncoderContext;
import app.json2.ValueEncoder;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements ObjectEncoderContext, JsonWriter2 {
    public final boolean open;
    public final JsonWriter writer;
    /**
     * Keyed by exact runtime class, so a subclass of a registered class finds no encoder here or
     * in valueEncoders.
     */
    public final HashMap<Class<?>, ObjectEncoder> objectEncoders;
    public final HashMap<Class<?>, ValueEncoder> valueEncoders;
    /**
     * Receives non-enum values that neither map covers, after an object has been opened for them.
     */
    public final FallbackEncoder fallbackEncoder;
    /**
     * True drops a null field entirely, name included; false writes the name followed by null.
     */
    public final boolean skipNulls;

    public JsonValueWriter(Writer writer, HashMap<Class<?>, ObjectEncoder> objectEncoders, HashMap<Class<?>, ValueEncoder> valueEncoders, FallbackEncoder fallbackEncoder, boolean skipNulls) {
        this.open = true;
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.skipNulls = skipNulls;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, boolean z) throws IOException {
        String fieldName = field.name;
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(fieldName);
        ensureOpen();
        jsonWriter.value(z);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, double number) throws IOException {
        String fieldName = field.name;
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(fieldName);
        ensureOpen();
        jsonWriter.value(number);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, long lng) throws IOException {
        String fieldName = field.name;
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(fieldName);
        ensureOpen();
        jsonWriter.value(lng);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, int number) throws IOException {
        String fieldName = field.name;
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(fieldName);
        ensureOpen();
        jsonWriter.value(number);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
        String fieldName = field.name;

        boolean z = this.skipNulls;
        JsonWriter jsonWriter = this.writer;
        if (z) {
            if (obj != null) {
                ensureOpen();
                jsonWriter.name(fieldName);
                writeValue(obj);
            }
        } else {
            ensureOpen();
            jsonWriter.name(fieldName);
            if (obj == null) {
                jsonWriter.nullValue();
            } else {
                writeValue(obj);
            }
        }
        return this;
    }

    @Override
    public final JsonWriter2 value(String str) throws IOException {
        ensureOpen();
        writer.value(str);
        return this;
    }

    @Override
    public final JsonWriter2 boolValue(boolean bool) throws IOException {
        ensureOpen();
        writer.value(bool);
        return this;
    }

    /**
     * Tests the value in this order: null, Number, array, Collection, Map, object encoder, value
     * encoder, then enum or fallback. A Number subclass therefore never reaches the encoder maps.
     * A String or Boolean is written only by a registered encoder and otherwise goes to the
     * fallback.
     */
    public final JsonValueWriter writeValue(Object obj) throws IOException {
        JsonWriter jsonWriter = this.writer;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        } else if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        } else {
            Class<?> aClass = obj.getClass();
            if (aClass.isArray()) {
                if (obj instanceof byte[]) {
                    ensureOpen();
                    // Byte arrays become one Base64 string rather than a JSON array; flag 2 is
                    // Base64.NO_WRAP, so the string has no line breaks. Bytes {1,2,3} give "AQID".
                    jsonWriter.value(Base64.encodeToString((byte[]) obj, 2));
                } else {
                    jsonWriter.beginArray();
                    if (obj instanceof int[]) {
                        for (int i : (int[]) obj) {
                            jsonWriter.value(i);
                        }
                    } else if (obj instanceof long[]) {
                        for (long j : (long[]) obj) {
                            ensureOpen();
                            jsonWriter.value(j);
                        }
                    } else if (obj instanceof double[]) {
                        for (double d : (double[]) obj) {
                            jsonWriter.value(d);
                        }
                    } else if (obj instanceof boolean[]) {
                        for (boolean z : (boolean[]) obj) {
                            jsonWriter.value(z);
                        }
                    } else if (obj instanceof Number[]) {
                        for (Number number : (Number[]) obj) {
                            writeValue(number);
                        }
                    } else {
                        for (Object obj2 : (Object[]) obj) {
                            writeValue(obj2);
                        }
                    }
                    jsonWriter.endArray();
                }
                return this;
            } else if (obj instanceof Collection) {
                jsonWriter.beginArray();
                for (Object obj3 : (Collection) obj) {
                    writeValue(obj3);
                }
                jsonWriter.endArray();
                return this;
            } else if (obj instanceof Map) {
                jsonWriter.beginObject();
                // Entries go through writeNamedValue, so skipNulls also drops map entries whose
                // value is null.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    Object key = entry.getKey();
                    try {
                        // A non-String key fails this cast and becomes an EncodingException; for
                        // key 5 the message ends "got 5 of type class java.lang.Integer instead".
                        String str = (String) key;
                        writeNamedValue(entry.getValue(), str);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else {
                // The object encoder writes the fields between beginObject and endObject by
                // calling add on this context.
                ObjectEncoder objectEncoder = this.objectEncoders.get(obj.getClass());
                if (objectEncoder != null) {
                    jsonWriter.beginObject();
                    objectEncoder.encode(obj, this);
                    jsonWriter.endObject();
                    return this;
                } else {
                    ValueEncoder valueEncoder = this.valueEncoders.get(obj.getClass());
                    if (valueEncoder != null) {
                        valueEncoder.encode(obj, this);
                        return this;
                    } else if (!(obj instanceof Enum)) {
                        jsonWriter.beginObject();
                        this.fallbackEncoder.encode(obj, this);
                        // the fallback encoder does not return normally
                        throw null;
                    } else {
                        // Enums arrive here only when neither map has an encoder for their class.
                        // A CodeCallback enum is written as its getNumber() int, and any other
                        // enum as its constant name.
                        if (obj instanceof CodeCallback) {
                            int number2 = ((CodeCallback) obj).getNumber();
                            ensureOpen();
                            jsonWriter.value(number2);
                        } else {
                            String name = ((Enum) obj).name();
                            ensureOpen();
                            jsonWriter.value(name);
                        }
                        return this;
                    }
                }
            }
        }
    }

    /**
     * Writes one named member for a map entry, taking the value first and the name second. It
     * follows the same skipNulls rule as add(Object), so a skipped null leaves no dangling name.
     */
    public final JsonValueWriter writeNamedValue(Object obj, String str) throws IOException {
        boolean z = this.skipNulls;
        JsonWriter jsonWriter = this.writer;
        if (z) {
            if (obj != null) {
                ensureOpen();
                jsonWriter.name(str);
                writeValue(obj);
            }
        } else {
            ensureOpen();
            jsonWriter.name(str);
            if (obj == null) {
                jsonWriter.nullValue();
            } else {
                writeValue(obj);
            }
        }
        return this;
    }

    /**
     * Throws IllegalStateException whenever open is false; the add overloads and the value writers
     * call it before writing.
     */
    public final void ensureOpen() {
        if (this.open) {
            return;
        }
        throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
    }
}
