/*
 * Set once by its constructor and read through getters; fclass is a raw Class, so nothing checks
 * that it names a fragment.
 */
package com.ralbemex.data;

/**
 * One tool of the tool table: its id and the fragment that shows it.
 */
public class ToolInfo {
    private String id;
    private Class fclass;

    public ToolInfo(String id, Class fclass, String title, int iconRes) {
        this.id = id;
        this.fclass = fclass;
    }

    public String getId() {
        return id;
    }

    public Class getFclass() {
        return fclass;
    }
}
