/*
 * Holds a single static HashMap that every caller in the process shares.
 */
package ui.animation;

import java.util.HashMap;

/**
 * Shared static map.
 */
public abstract class LayoutCache {
    public static final HashMap<Object, Object> cache = new HashMap();
}
