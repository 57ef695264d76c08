/*
 * Two static lookup tables between language ids and short language codes, filled at class load.
 * Each loop pass writes one pair into both maps, once in each direction: case 1 maps to "en" and
 * case 2 maps to "ch".
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.util.HashMap;

import enums.ActionKind;

public abstract class LanguageCodes {
    public static final HashMap<Integer, String> codesById = new HashMap<>();
    public static final HashMap<String, Integer> idsByCode = new HashMap<>();

    static {
        // value 1 is English, value 2 is Chinese
        for (int lang : ActionKind.values(2)) {
            Integer key = ActionKind.boxed(lang);
            String code;
            switch (lang) {
                case 1:
                    code = "en";
                    break;
                case 2:
                    code = "ch";
                    break;
                default:
                    throw null;
            }
            codesById.put(key, code);
            idsByCode.put(code, ActionKind.boxed(lang));
        }
    }
}
