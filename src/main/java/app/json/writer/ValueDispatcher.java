package app.json.writer;

import app.json2.JsonWriter2;
import app.json2.ValueEncoder;

import java.io.IOException;

/**
 * Writes a value to a {@link JsonWriter2}: a {@link String} for kind 0, a {@link Boolean} for any other kind.
 */
public final class ValueDispatcher implements ValueEncoder {
    public final int kind;

    public ValueDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Every kind other than 0 takes the Boolean branch, so value must match the kind or the
        // cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                String str = (String) value;
                // The context must be a JsonWriter2; no other context type is handled.
                JsonWriter2 jsonWriter = (JsonWriter2) context;
                jsonWriter.value(str);
                return;

            default:
                Boolean bool = (Boolean) value;
                JsonWriter2 jsonWriter2 = (JsonWriter2) context;
                jsonWriter2.boolValue(bool.booleanValue());
                return;
        }
    }
}
