/*
 * A tab entry fixed at construction, with getters only; fclass is a raw Class, so the compiler
 * does not check that it names a fragment type.
 */
package com.ralbemex.data;

/**
 * One tab of the main page: the fragment it shows, its icon selector and its title.
 */
public class MainConfigData {
    private Class fclass;
    private int iconRes;
    private String title;

    public MainConfigData(Class fclass, int iconRes, String title) {
        this.fclass = fclass;
        this.iconRes = iconRes;
        this.title = title;
    }

    public Class getFclass() {
        return fclass;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
