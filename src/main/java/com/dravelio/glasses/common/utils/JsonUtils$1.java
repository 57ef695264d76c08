/*
 * Gson TypeToken subclass whose captured type argument is Object.
 */
package com.dravelio.glasses.common.utils;

import com.google.gson.reflect.TypeToken;

class JsonUtils$1 extends TypeToken<Object> {
    public JsonUtils$1() {
    }
}
