package com.ralbemex.data;

/**
 * One tool of the tool table: its id, the fragment that shows it, its title and its icon.
 */
public class ToolInfo {
    private String id;
    private Class fclass;
    private String title;
    private int iconRes;

    public ToolInfo(String id, Class fclass, String title, int iconRes) {
        this.id = id;
        this.fclass = fclass;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getId() {
        return id;
    }

    public Class getFclass() {
        return fclass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
