/*
 * Pairs an index with a list of clip strings; the caller's list is stored by reference, not
 * copied.
 */
package com.dravelio.glasses.home.media.videobuilder;

import java.util.ArrayList;

public final class ClipSelection {
    public final ArrayList<String> clips;
    public final int index;

    public ClipSelection(int index, ArrayList<String> clips) {
        this.clips = clips;
        this.index = index;
    }
}
