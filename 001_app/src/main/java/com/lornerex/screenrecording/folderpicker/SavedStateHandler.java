/*
 * Keeps a preference's saved state, a folder path and an extras Bundle together so they survive
 * being parcelled. CREATOR lets the system rebuild it from a Parcel.
 */
package com.lornerex.screenrecording.folderpicker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SavedStateHandler extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedStateHandler> CREATOR = new Parcelable.Creator<SavedStateHandler>() {
        @Override
        public SavedStateHandler createFromParcel(Parcel in) {
            return new SavedStateHandler(in);
        }

        @Override
        public SavedStateHandler[] newArray(int size) {
            return new SavedStateHandler[size];
        }
    };
    public final String folderPath;
    public final Bundle extras;

    public SavedStateHandler(Parcelable superState, String folderPath, Bundle extras) {
        super(superState);
        this.folderPath = folderPath;
        this.extras = extras;
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the superclass data: folder path,
     * then extras. Changing one order without the other breaks restoring.
     */
    public SavedStateHandler(Parcel in) {
        super(in);
        this.folderPath = in.readString();
        this.extras = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(folderPath);
        out.writeBundle(extras);
    }

}
