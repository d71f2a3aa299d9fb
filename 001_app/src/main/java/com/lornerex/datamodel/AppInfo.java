/*
 * Bean for a picker entry. writeToParcel and CREATOR must stay in step, writing and reading name
 * before packageName, because a Parcel is read back strictly in order. An instance rebuilt from a
 * parcel has a null icon until one is set.
 */
package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A launcher app of the app picker. Only name and package travel in the parcel; the receiver
 * reloads the icon from PackageManager.
 */
public class AppInfo implements Parcelable {
    public String name;
    public String packageName;
    public Drawable icon;

    public AppInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo info = new AppInfo();
            info.name = in.readString();
            info.packageName = in.readString();
            return info;
        }

        @Override
        public AppInfo[] newArray(int size) {
            // Used to build typed arrays when unparceling; every slot starts null.
            return new AppInfo[size];
        }
    };
}
