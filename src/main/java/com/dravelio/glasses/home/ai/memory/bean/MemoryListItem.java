/*
 * Wraps either a month header string or a MemoryRecord as one list entry; the constructor used
 * fixes itemType to TYPE_MONTH_HEADER or TYPE_RECORD.
 */
package com.dravelio.glasses.home.ai.memory.bean;

import java.io.Serializable;

public class MemoryListItem implements Serializable {
    public static final int TYPE_MONTH_HEADER = 0;
    public static final int TYPE_RECORD = 1;

    /**
     * Set only by the constructors, so whichever of monthHeader or record the chosen constructor
     * skips stays null.
     */
    private int itemType;
    private String monthHeader;
    private MemoryRecord record;

    public MemoryListItem(String monthHeader) {
        this.itemType = TYPE_MONTH_HEADER;
        this.monthHeader = monthHeader;
    }

    public MemoryListItem(MemoryRecord record) {
        this.itemType = TYPE_RECORD;
        this.record = record;
    }

    public final int getItemType() {
        return itemType;
    }

    public final String getMonthHeader() {
        return monthHeader;
    }

    public final MemoryRecord getRecord() {
        return record;
    }
}
