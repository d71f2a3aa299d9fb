/*
 * Describes one assignable panel action: an int action code, a display name, an icon, an int check
 * state and an optional package name. Equality and hashing use the action code alone, so
 * collections treat any two items with the same code as the same item.
 */
package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ActionItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public Drawable icon;
    public int action;
    public String actionName;
    /**
     * An int rather than a boolean that defaults to 1 unless a constructor passes a value;
     * PanelSettingFragment uses it as the drawable image level for some actions.
     */
    public int isChecked = 1;
    public String packageName;

    // constructor to add a item;
    public ActionItem(int action, String actionName, Drawable icon) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
    }

    // constructor to add a item;
    public ActionItem(int action, String actionName, Drawable icon, int isChecked) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
        this.isChecked = isChecked;
    }

    // constructor to add a item;
    public ActionItem(int action, String actionName, Drawable icon, int isChecked, String packageName) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
        this.isChecked = isChecked;
        this.packageName = packageName;
    }

    /**
     * Name, icon, check state and package are ignored, so items that differ only in those are
     * equal; null or any other type gives false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ActionItem)) {
            return false;
        }
        ActionItem other = (ActionItem) obj;
        return this.action == other.getAction();
    }

    public int getAction() {
        return action;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return actionName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Hashing the action code keeps hashCode consistent with equals.
     */
    public int hashCode() {
        return this.action;
    }

    public int isChecked() {
        return isChecked;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String actionName) {
        this.actionName = actionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
