/*
 * Writes string and boolean JSON values, with each call returning a JsonWriter2.
 */
package app.json2;

import java.io.IOException;

public interface JsonWriter2 {
    JsonWriter2 value(String value) throws IOException;

    JsonWriter2 boolValue(boolean value) throws IOException;
}
