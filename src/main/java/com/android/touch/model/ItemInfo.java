/*
 * Holds one table entry: a label or an index plus an on/off flag; each constructor sets only one
 * of label and index.
 */
package com.android.touch.model;

/**
 * 表格配置对象
 */
public class ItemInfo {

    public String label; //名称

    public int index; //序号

    public boolean enabled; //开关

    public ItemInfo(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public ItemInfo(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
