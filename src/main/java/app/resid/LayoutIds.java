/*
 * Maps the layout tag string to its layout resource id. The map is built once in the static
 * initializer and holds one entry.
 */
package app.resid;

import com.dravelio.glasses.R;

import java.util.HashMap;

public abstract class LayoutIds {
    public static final HashMap<String, Integer> INT_MAP;

    private static HashMap generateIntegerLookupMap() {
        HashMap integerMap = new HashMap(1);

        integerMap.put(
                "layout/simple_dialog_layout_0",
                R.layout.simple_dialog_layout
        );

        return integerMap;
    }

    static {
        INT_MAP = generateIntegerLookupMap();
    }
}
