/*
 * The constructor builds the storage list once. onCreateDialogView builds the path label and list,
 * then fills them by calling onFileClick with the current folder. Each click, including the
 * made-up ".." entry, replaces currentFolder and refills the folders list the FileListAdapter
 * shows, so the adapter always draws from that same list object. Saved state carries the current
 * path, so a recreated dialog reopens at the same place.
 */
package com.lornerex.screenrecording.folderpicker;

import android.content.Context;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recording.files.DoneCallback;
import app.recording.files.FileListAdapter;
import app.recording.files.StorageLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder picker preference. The dialog lists the sub-folders of the current folder, with ".." to
 * go up; at the top of a storage the other storages are listed instead. OK stores the current
 * folder under the preference key, shows it as the summary and calls the DoneCallback.
 */
public class FolderChooser extends DialogPreference implements FileListAdapter.OnFileClickListener {

    public File currentFolder;
    public DoneCallback doneCallback;
    public final ArrayList<StorageLocation> storages = new ArrayList<>();
    public final ArrayList<File> folders = new ArrayList<>();
    public FileListAdapter adapter;
    public TextView pathView;

    public FolderChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Internal storage is always entry 0. Index 0 of getExternalFilesDirs is on that same
        // primary storage, so the loop starts at 1, and null entries are skipped.
        storages.add(new StorageLocation(Environment.getExternalStorageDirectory().getPath(), StorageLocation.StorageType.Internal));
        File[] appFolders = ContextCompat.getExternalFilesDirs(context, null);
        // A removable storage's root is the part of its app folder before /Android.
        for (int i = 1; i < appFolders.length; i++) {
            if (appFolders[i] != null) {
                // Example: "/storage/XXXX-XXXX/Android/data/<pkg>/files" splits to
                // "/storage/XXXX-XXXX".
                storages.add(new StorageLocation(appFolders[i].getPath().split("/Android")[0], StorageLocation.StorageType.External));
            }
        }
    }

    public void setCurrentFolder(String path) {
        currentFolder = new File(path);
    }

    public void setDoneCallback(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    @Override
    public View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(getContext());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileListAdapter(getContext(), this, folders);
        list.setAdapter(adapter);
        layout.addView(pathView);
        layout.addView(list);
        // setCurrentFolder must have been called before the dialog opens. mkdirs lets a stored
        // folder that no longer exists be shown and listed.
        currentFolder.mkdirs();
        // The click handler doubles as the first fill of the path label and list.
        onFileClick(currentFolder);
        return layout;
    }

    @Override
    public void onFileClick(File file) {
        // The ".." entry is a File named ".." inside the current folder; it is turned into the
        // current folder's parent instead of being opened as a path.
        if (file.getName().equals("..")) {
            file = currentFolder.getParentFile();
        }
        currentFolder = file;
        pathView.setText(file.getPath());
        folders.clear();
        boolean isStorageRoot = false;
        for (StorageLocation storage : storages) {
            if (storage.getPath().equals(file.getPath())) {
                isStorageRoot = true;
            }
        }
        // No ".." at a storage root or at the filesystem root, where getParent is null.
        if (!isStorageRoot && file.getParent() != null) {
            folders.add(new File(file, ".."));
        }
        // Only visible directories are listed. listFiles returns null for an unreadable folder,
        // leaving only ".." or the other storages.
        File[] children = file.listFiles(child -> child.isDirectory() && !child.isHidden());
        if (children != null) {
            // File ordering compares path strings, so names sort by character code and capitals
            // come before lowercase.
            Arrays.sort(children);
            folders.addAll(Arrays.asList(children));
        }
        // At a storage root the other storages are appended after its sub-folders, which is the
        // only way to switch storage.
        if (isStorageRoot) {
            for (StorageLocation storage : storages) {
                if (!storage.getPath().equals(file.getPath())) {
                    folders.add(new File(storage.getPath()));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Saves the path under this preference's key. doneCallback must be set before the user
            // can press OK.
            persistString(currentFolder.getPath());
            setSummary(currentFolder.getPath());
            doneCallback.onDone();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new SavedStateHandler(super.onSaveInstanceState(), currentFolder.getPath(), null);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a SavedStateHandler goes to the default handling unchanged.
        if (!(state instanceof SavedStateHandler)) {
            super.onRestoreInstanceState(state);
            return;
        }
        // The folder is restored first, so a dialog shown again by the parent opens there.
        currentFolder = new File(((SavedStateHandler) state).folderPath);
        super.onRestoreInstanceState(((SavedStateHandler) state).getSuperState());
    }
}
