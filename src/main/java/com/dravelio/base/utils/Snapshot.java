/*
 * Serialized shape of the validation cache: entries plus a format version, 1 by default.
 */
package com.dravelio.base.utils;

import java.util.Map;

final class Snapshot {
    Map<String, String> entries;
    int version = 1;
}
