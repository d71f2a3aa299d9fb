/*
 * Mutable row model. name, image and packageName are fixed by the constructor, while size and
 * check have setters, so a list can update figures and toggle selection in place. No field is
 * checked, so nulls pass through as given.
 */
package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One running app of the boost list; size is its memory (or foreground time), check marks it for
 * killing.
 */
public class PhoneBoostItem {
    public String name;
    public Drawable image;
    public long size;
    public boolean check;
    public String packageName;

    public PhoneBoostItem(String name, Drawable image, long size, boolean check, String packageName) {
        this.name = name;
        this.image = image;
        this.size = size;
        this.check = check;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPackageName() {
        return packageName;
    }
}
