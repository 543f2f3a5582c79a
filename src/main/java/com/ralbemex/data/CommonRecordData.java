/*
 * A report row set once by its constructor, with getters and no setters; Serializable lets rows be
 * put into a Bundle or Intent extra as they are.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * One report row: a label, its count, and whether the row is marked (the overdue rows).
 */
public class CommonRecordData implements Serializable {
    private String name;
    private int count;
    private boolean highlighted;

    public CommonRecordData(String name, int count, boolean highlighted) {
        this.name = name;
        this.count = count;
        this.highlighted = highlighted;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
