/*
 * Holds one menu entry: title, optional subtitle, a type code, a checked flag and an untyped
 * payload whose meaning depends on the constructor used.
 */
package com.android.touch.model;

/**
 * 菜单对象
 */
public class MenuItem {

    public int type;
    public Object payload;
    public String title;
    public String subtitle;
    public boolean checked;

    /**
     * Stores the icon id in payload as a boxed Integer, leaving type at 0, subtitle null and
     * checked false.
     */
    public MenuItem(int icon, String title) {
        this.payload = icon;
        this.title = title;
    }

    public MenuItem(int type, String title, Object payload, String subtitle) {
        this.title = title;
        this.type = type;
        this.payload = payload;
        this.subtitle = subtitle;
    }

    public MenuItem(int type, String title, Object payload, String subtitle, boolean checked) {
        this.title = title;
        this.type = type;
        this.payload = payload;
        this.subtitle = subtitle;
        this.checked = checked;
    }
}
