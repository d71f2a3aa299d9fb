/*
 * Builds a grouped, collapsible, searchable cleanup list and keeps a running total of the sizes
 * the user has selected. setData or filter copies the entries, inserts header rows into the copy
 * and snapshots it in filteredItems. Header clicks remove or restore their group's rows, and
 * selection clicks on headers or entries flip CacheItem flags in items, adjust selectedSize and
 * report it to the hosting CleanUpStartActivity. The last-created header and entry holders sit in
 * static fields, so all adapter instances share them, and an entry click refreshes its group
 * header's select-all box through them. deleteSelectedFiles removes the files behind selected
 * entries.
 */
package app.cleaner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.BidiFormatter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.booster.CleanUpStartActivity;
import com.lornerex.booster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter showing cleanup entries in up to four groups, each under its own header row. Item types
 * 0 to 3 name the group. Header rows have types -1 to -4, paired in order with groups 0 to 3.
 * items holds every entry, filteredItems what the filter lets through, and visibleItems what is
 * on screen after filtering and collapsing.
 */
public class CacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Entries only, with no header rows; setData stores the caller's list here and clear replaces
     * it. Every selection flag and size sum is read from this list, never from visibleItems.
     */
    protected List<CacheItem> items = new ArrayList();
    /**
     * Static, so it is shared by every adapter instance; it holds the AppHolder created last, as
     * each of the other static holder fields does for its own kind.
     */
    private static AppHolder appHolder;
    /**
     * Every AppHolder this adapter creates is appended here; nothing in this class removes them.
     */
    public ArrayList<AppHolder> appHolders = new ArrayList();
    /**
     * Entry count of group 1. insertHeaders recounts it from the list it is given, replacing the
     * value setData stores, and does the same for topCount, midCount and lastCount.
     */
    private int bottomCount;
    private Context context;
    /**
     * Only TopCacheHolder's constructor writes this, and it leaves it true.
     */
    public static boolean firstRun = true;
    private int lastCount;
    /**
     * Size text of the group-3 header, taken from setData and never computed here; midSize and
     * topSize do the same for groups 2 and 0.
     */
    private long lastSize;
    private static LastCacheHolder lastHolder;
    private int midCount;
    private long midSize;
    private static MidCacheHolder midHolder;
    /**
     * Running total of selected sizes. setStorage and the group-0 header's constructor set it to
     * the sum of the selected entries, and each toggle afterwards adds or subtracts an item's size.
     */
    private long selectedSize = 0;
    /**
     * Never changed in this class, so a header appears whenever its group has at least one entry.
     */
    private boolean showHeaders = true;
    /**
     * Only storageAvailable is displayed, by the group-1 header; the other three storage fields go
     * only to StorageHolder.bindStorage, whose body is empty.
     */
    private long storageAvailable;
    private long storageReserved;
    private long storageTotal;
    private long storageUsed;
    private int topCount = 0;
    private static TopCacheHolder topHolder;
    private long topSize = 0;
    private static TotalHolder totalHolder;
    /**
     * Rows on screen. getItemCount, getItemViewType and onBindViewHolder all read this list, so
     * every change to it is paired with a matching notify call.
     */
    List<CacheItem> visibleItems = new ArrayList();
    /** What the last filter let through, with its headers; collapsed groups come back from here. */
    List<CacheItem> filteredItems = new ArrayList();

    private static class StorageHolder extends RecyclerView.ViewHolder {
        protected StorageHolder() {
            super(null);
        }

        public void bindStorage(long total, long used, long available, long reserved) {
        }
    }

    /**
     * Header for group 0, header type -1.
     */
    private class TotalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox selectAll;
        CleanUpStartActivity activity;
        LinearLayout parentLayout;
        CheckBox expandCheck;
        TextView sizeText;
        TextView titleText;

        public TotalHolder(View itemView) {
            super(itemView);
            // The view ids don't match the field roles: about is the expand box, version the size
            // text, laySwitch the clickable row and background the select-all box.
            this.expandCheck = itemView.findViewById(R.id.about);
            this.sizeText = itemView.findViewById(R.id.version);
            this.parentLayout = itemView.findViewById(R.id.laySwitch);
            this.titleText = itemView.findViewById(R.id.title);
            this.titleText.setText(R.string.menu_cleanup);
            this.selectAll = itemView.findViewById(R.id.background);
            // Groups start expanded, matching visibleItems, which holds every matching entry after
            // filter.
            this.expandCheck.setChecked(true);
            itemView.setOnClickListener(this);
            this.parentLayout.setOnClickListener(this);
            this.selectAll.setOnClickListener(this);
            // The item view must be inflated with a CleanUpStartActivity context, or this cast
            // throws ClassCastException; the same holds for each cast to that activity below.
            this.activity = (CleanUpStartActivity) this.expandCheck.getContext();
            // Header rows built with CacheItem(int) have size 0, so they don't change either sum.
            // selectedSize is counted afresh, so a holder made again does not add it twice.
            long total = 0;
            CacheAdapter.this.selectedSize = 0;
            for (CacheItem item : CacheAdapter.this.items) {
                total += item.getSize();
                if (item.isSelected()) {
                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                }
            }
            // showSize gets the selected total and showTotal the sum over all entries; for
            // example, entries of 10, 20 and 30 bytes with only the 20 selected give 20 and 60.
            this.activity.showSize(CacheAdapter.this.selectedSize);
            this.activity.showTotal(total);
        }

        public void setCheckedState(boolean isChecked) {
            this.selectAll.setChecked(isChecked);
        }

        /**
         * Shows topSize, the group-0 size given to setData, and syncs the select-all box with
         * isAllChecked(0) through the static totalHolder, the TotalHolder created last.
         */
        public void bindSize() {
            Context context = this.expandCheck.getContext();
            // BidiFormatter wraps the size so it keeps its reading order inside right-to-left
            // text.
            String formattedSize = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(context, CacheAdapter.this.topSize));
            this.sizeText.setText(context.getString(R.string.titleScanning, new Object[]{formattedSize}));
            CacheAdapter.this.totalHolder.setCheckedState(CacheAdapter.this.isAllChecked(0));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // selectAll selects or clears group 0, and laySwitch expands or collapses it. Any other
            // id does nothing.
            if (id != R.id.background) {
                if (id == R.id.laySwitch) {
                    this.expandCheck.setChecked(!this.expandCheck.isChecked());
                    // After the flip, an unchecked expandCheck collapses group 0 and a checked one
                    // expands it.
                    if (!this.expandCheck.isChecked()) {
                        CacheAdapter.this.setGroupCollapsed(true, 0, -1);
                    } else {
                        CacheAdapter.this.setGroupCollapsed(false, 0, -1);
                    }
                }
            } else {
                // A CheckBox flips its own state before its click listener runs, so isChecked
                // already holds the new value and this call only re-sets it.
                setCheckedState(this.selectAll.isChecked());
                // Every group-0 entry not yet in the new state takes it, and its size is added or
                // subtracted.
                for (CacheItem item : CacheAdapter.this.items) {
                    // Only entries whose flag differs change, so sizes are never counted twice;
                    // for example, group 0 with 5 and 7 bytes, only 5 selected, adds 7 on checking
                    // and then subtracts 12 on unchecking.
                    if (item.getType() == 0 && item.isSelected() != this.selectAll.isChecked()) {
                        item.setSelected(this.selectAll.isChecked());
                        if (this.selectAll.isChecked()) {
                            CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                        } else {
                            CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize - item.getSize();
                        }
                    }
                }
                ((CleanUpStartActivity) this.selectAll.getContext()).showSize(CacheAdapter.this.selectedSize);
                // A full refresh redraws every entry row with its new checkbox state.
                CacheAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Header for group 3, header type -4. expandCheck expands or collapses the group, and
     * selectAll selects all of it.
     */
    private class LastCacheHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox expandCheck;
        LinearLayout parentLayout;
        CheckBox selectAll;
        TextView sizeText;
        TextView titleText;

        public LastCacheHolder(View itemView) {
            super(itemView);
            // Same row layout as the group-1 and group-2 headers: i_v is the expand box, item_3
            // the clickable row, item_4 the select-all box, and text_1 and text_2 the title and
            // size.
            this.expandCheck = itemView.findViewById(R.id.i_v);
            this.sizeText = itemView.findViewById(R.id.text_2);
            this.parentLayout = itemView.findViewById(R.id.item_3);
            this.titleText = itemView.findViewById(R.id.text_1);
            this.titleText.setText(R.string.togglePurpose);
            this.selectAll = itemView.findViewById(R.id.item_4);
            this.expandCheck.setChecked(true);
            itemView.setOnClickListener(this);
            this.parentLayout.setOnClickListener(this);
            this.selectAll.setOnClickListener(this);
        }

        public void setCheckedState(boolean isChecked) {
            this.selectAll.setChecked(isChecked);
        }

        /**
         * Shows lastSize, the group-3 size from setData; unlike the group-0 header it leaves
         * selectAll as it is.
         */
        public void bindSize() {
            Context context = this.expandCheck.getContext();
            String formattedSize = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(context, CacheAdapter.this.lastSize));
            this.sizeText.setText(context.getString(R.string.titleScanning, new Object[]{formattedSize}));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks on i_v or item_3 fall through to the toggle below; item_4 selects or clears
            // group 3 and returns; any other id returns at once.
            if (id != R.id.i_v) {
                if (id != R.id.item_3) {
                    if (id == R.id.item_4) {
                        setCheckedState(this.selectAll.isChecked());
                        for (CacheItem item : CacheAdapter.this.items) {
                            if (item.getType() == 3 && item.isSelected() != this.selectAll.isChecked()) {
                                item.setSelected(this.selectAll.isChecked());
                                if (this.selectAll.isChecked()) {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                                } else {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize - item.getSize();
                                }
                            }
                        }
                        ((CleanUpStartActivity) this.selectAll.getContext()).showSize(CacheAdapter.this.selectedSize);
                        CacheAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
            // After the flip, unchecked collapses group 3 and checked expands it again.
            this.expandCheck.setChecked(!this.expandCheck.isChecked());
            if (!this.expandCheck.isChecked()) {
                CacheAdapter.this.setGroupCollapsed(true, 3, -4);
            } else {
                CacheAdapter.this.setGroupCollapsed(false, 3, -4);
            }
        }
    }

    /**
     * Header for group 2, header type -3, built from the same layout and ids as the group-3 header
     * and handling clicks the same way.
     */
    private class MidCacheHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox expandCheck;
        LinearLayout parentLayout;
        CheckBox selectAll;
        TextView sizeText;
        TextView titleText;

        public MidCacheHolder(View itemView) {
            super(itemView);
            this.expandCheck = itemView.findViewById(R.id.i_v);
            this.sizeText = itemView.findViewById(R.id.text_2);
            this.parentLayout = itemView.findViewById(R.id.item_3);
            this.titleText = itemView.findViewById(R.id.text_1);
            this.titleText.setText(R.string.stringDialogEnabledTitle);
            this.selectAll = itemView.findViewById(R.id.item_4);
            this.expandCheck.setChecked(true);
            itemView.setOnClickListener(this);
            this.parentLayout.setOnClickListener(this);
            this.selectAll.setOnClickListener(this);
        }

        public void setCheckedState(boolean isChecked) {
            this.selectAll.setChecked(isChecked);
        }

        /**
         * Shows midSize, the group-2 size from setData.
         */
        public void bindSize() {
            Context context = this.expandCheck.getContext();
            String formattedSize = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(context, CacheAdapter.this.midSize));
            this.sizeText.setText(context.getString(R.string.titleScanning, new Object[]{formattedSize}));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id != R.id.i_v) {
                if (id != R.id.item_3) {
                    if (id == R.id.item_4) {
                        // As in the other headers, the framework has already flipped selectAll, so
                        // isChecked is the state the user asked for.
                        setCheckedState(this.selectAll.isChecked());
                        for (CacheItem item : CacheAdapter.this.items) {
                            if (item.getType() == 2 && item.isSelected() != this.selectAll.isChecked()) {
                                item.setSelected(this.selectAll.isChecked());
                                if (this.selectAll.isChecked()) {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                                } else {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize - item.getSize();
                                }
                            }
                        }
                        ((CleanUpStartActivity) this.selectAll.getContext()).showSize(CacheAdapter.this.selectedSize);
                        CacheAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
            this.expandCheck.setChecked(!this.expandCheck.isChecked());
            if (!this.expandCheck.isChecked()) {
                CacheAdapter.this.setGroupCollapsed(true, 2, -3);
            } else {
                CacheAdapter.this.setGroupCollapsed(false, 2, -3);
            }
        }
    }

    /**
     * Header for group 1, header type -2, on the same layout as the group-2 and group-3 headers;
     * its select-all box starts checked and its size text shows storageAvailable rather than a
     * group size.
     */
    private class TopCacheHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox expandCheck;
        CleanUpStartActivity activity;
        LinearLayout parentLayout;
        CheckBox selectAll;
        TextView sizeText;

        public TopCacheHolder(View itemView) {
            super(itemView);
            this.expandCheck = itemView.findViewById(R.id.i_v);
            this.sizeText = itemView.findViewById(R.id.text_2);
            this.parentLayout = itemView.findViewById(R.id.item_3);
            this.selectAll = itemView.findViewById(R.id.item_4);
            itemView.setOnClickListener(this);
            this.expandCheck.setChecked(true);
            this.parentLayout.setOnClickListener(this);
            this.selectAll.setOnClickListener(this);
            // Leaves firstRun true whatever it was before.
            if (!CacheAdapter.firstRun) {
                CacheAdapter.firstRun = true;
            }
            // Starts checked, while group-1 entries keep whatever selected flags they came with.
            this.selectAll.setChecked(true);
            this.activity = (CleanUpStartActivity) this.expandCheck.getContext();
        }

        public void setCheckedState(boolean isChecked) {
            this.selectAll.setChecked(isChecked);
        }

        public void bindSize() {
            Context context = this.expandCheck.getContext();
            String formattedSize = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(context, CacheAdapter.this.storageAvailable));
            this.sizeText.setText(context.getString(R.string.titleScanning, new Object[]{formattedSize}));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id != R.id.i_v) {
                if (id != R.id.item_3) {
                    if (id == R.id.item_4) {
                        setCheckedState(this.selectAll.isChecked());
                        for (CacheItem item : CacheAdapter.this.items) {
                            // Group-1 entries count toward selectedSize here, although entry
                            // clicks and deleteSelectedFiles skip group 1.
                            if (item.getType() == 1 && item.isSelected() != this.selectAll.isChecked()) {
                                item.setSelected(this.selectAll.isChecked());
                                if (this.selectAll.isChecked()) {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                                } else {
                                    CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize - item.getSize();
                                }
                            }
                        }
                        this.activity.showSize(CacheAdapter.this.selectedSize);
                        CacheAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
            this.expandCheck.setChecked(!this.expandCheck.isChecked());
            if (!this.expandCheck.isChecked()) {
                CacheAdapter.this.setGroupCollapsed(true, 1, -2);
            } else {
                CacheAdapter.this.setGroupCollapsed(false, 1, -2);
            }
        }
    }

    /**
     * One entry row. It keeps the package name, path and type of the CacheItem last bound to it,
     * so a click can find that item again in items and reach the header of its group.
     */
    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appIcon;
        TextView appName;
        TextView appSize;
        CheckBox checkBox;
        ImageView icon;
        String packageName;
        String path;
        int type;

        public AppHolder(View itemView) {
            super(itemView);
            this.appIcon = itemView.findViewById(R.id.b_h);
            this.appName = itemView.findViewById(R.id.b_p);
            this.appSize = itemView.findViewById(R.id.b_l);
            this.checkBox = itemView.findViewById(R.id.i_x);
            // i_x is the checkbox and i_y the plain icon shown in its place for group 1; t_sw is a
            // further clickable view.
            this.icon = itemView.findViewById(R.id.i_y);
            itemView.setOnClickListener(this);
            this.checkBox.setOnClickListener(this);
            this.appName.setSelected(true);
            itemView.findViewById(R.id.t_sw).setOnClickListener(this);
        }

        public void setIcon(Drawable drawable) {
            this.appIcon.setImageDrawable(drawable);
        }

        public void setName(String name) {
            this.appName.setText(name);
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setChecked(boolean isChecked) {
            this.checkBox.setChecked(isChecked);
        }

        public void setSize(long size) {
            this.appSize.setText(Formatter.formatShortFileSize(this.appSize.getContext(), size));
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Group-1 rows get the icon and no checkbox; every other entry row gets the checkbox.
         */
        public void setCheckVisible(boolean visible) {
            if (visible) {
                this.checkBox.setVisibility(View.VISIBLE);
                this.icon.setVisibility(View.GONE);
                return;
            }
            this.checkBox.setVisibility(View.GONE);
            this.icon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Three paths: i_x, already flipped by the framework, goes straight to the selection
            // update; t_sw opens app settings for group 1, flips the checkbox by code and then
            // updates; any other click opens the app's settings page and returns without touching
            // the selection.
            if (id != R.id.i_x) {
                if (id != R.id.t_sw) {
                    // Rows without a package name ignore a plain click.
                    if (this.packageName != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + this.packageName));
                        v.getContext().startActivity(intent);
                        return;
                    }
                    return;
                }
                if (this.type == 1) {
                    try {
                        // If no activity handles the app's details page, ActivityNotFoundException
                        // falls back to the general list of apps.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + this.packageName));
                        CacheAdapter.this.context.startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        CacheAdapter.this.context.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                    }
                }
                // t_sw is not the checkbox, so its state is flipped here to mirror a checkbox
                // click.
                this.checkBox.setChecked(!this.checkBox.isChecked());
            }
            setChecked(this.checkBox.isChecked());
            // Only the first matching entry is updated
            Iterator<CacheItem> it = CacheAdapter.this.items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CacheItem item = it.next();
                // Headers, with negative types, and group-1 entries are skipped, so group-1 rows
                // never change selection or selectedSize from here; the match uses package name
                // and path, as CacheItem.equals does.
                if (item.getType() >= 0 && item.getType() != 1 && item.getPackageName().equals(this.packageName) && item.getPath().equals(this.path)) {
                    item.setSelected(this.checkBox.isChecked());
                    // For example, checking a 4096-byte entry while 1000 bytes are selected gives
                    // 5096.
                    if (this.checkBox.isChecked()) {
                        CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize + item.getSize();
                    } else {
                        CacheAdapter.this.selectedSize = CacheAdapter.this.selectedSize - item.getSize();
                    }
                    break;
                }
            }
            ((CleanUpStartActivity) this.checkBox.getContext()).showSize(CacheAdapter.this.selectedSize);
            // Each group refreshes the select-all box of its header through the static field
            // holding the header of that kind created last, then redraws every row.
            int type = this.type;
            if (type == 0) {
                CacheAdapter.this.totalHolder.setCheckedState(CacheAdapter.this.isAllChecked(type));
                CacheAdapter.this.notifyDataSetChanged();
            } else if (type == 1) {
                CacheAdapter.this.topHolder.setCheckedState(CacheAdapter.this.isAllChecked(type));
                CacheAdapter.this.notifyDataSetChanged();
            } else if (type == 2) {
                CacheAdapter.this.midHolder.setCheckedState(CacheAdapter.this.isAllChecked(type));
                CacheAdapter.this.notifyDataSetChanged();
            } else if (type == 3) {
                CacheAdapter.this.lastHolder.setCheckedState(CacheAdapter.this.isAllChecked(type));
                CacheAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans items, not visibleItems, so entries hidden by a search or a collapse still count. A
     * group with no entries gives true; type 2 with flags true and false gives false at the second
     * entry.
     */
    public boolean isAllChecked(int type) {
        for (CacheItem item : this.items) {
            if (item.getType() == type && !item.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public enum SortOrder {
        APP_NAME,
        CACHE_SIZE
    }

    public CacheAdapter(Context context) {
        // Stable ids make RecyclerView rely on getItemId, which uses each row object's hashCode.
        setHasStableIds(true);
        this.context = context;
    }

    /**
     * Only files of selected entries in groups 0, 2 and 3 are deleted; header rows and group 1 are
     * passed over. items and the rows on screen are left as they are until new data is set.
     */
    public void deleteSelectedFiles() {
        for (CacheItem item : this.items) {
            if (item.getType() >= 0 && item.getType() != 1 && item.isSelected()) {
                new File(item.getPath()).delete();
            }
        }
    }

    /**
     * Order matters: each later header's index counts the headers already inserted before it.
     * Items must already be in runs of types 0, 1, 2 and 3, whose counts are taken from the given
     * list, so a search that shortens it moves the headers with it. For example, counts 2, 3, 1
     * and 4 put headers at 0, 3, 7 and 9 in a 14-row list.
     */
    private void insertHeaders(List<CacheItem> items) {
        // Types outside 0 to 3 are not counted and get no header.
        this.topCount = this.bottomCount = this.midCount = this.lastCount = 0;
        for (CacheItem item : items) {
            if (item.getType() == 0) {
                this.topCount++;
            } else if (item.getType() == 1) {
                this.bottomCount++;
            } else if (item.getType() == 2) {
                this.midCount++;
            } else if (item.getType() == 3) {
                this.lastCount++;
            }
        }
        insertTopHeader(items);
        insertBottomHeader(items);
        insertMidHeader(items);
        insertLowHeader(items);
    }

    private void insertTopHeader(List<CacheItem> items) {
        if (this.showHeaders && this.topCount > 0) {
            // Headers go into the given list only, so this.items keeps just the entries.
            items.add(0, new CacheItem(-1));
            // setData and filter assign the list to visibleItems before calling insertHeaders, so
            // this notify refers to rows on screen.
            notifyItemInserted(0);
        }
    }

    private void insertMidHeader(List<CacheItem> items) {
        if (this.showHeaders && this.midCount > 0) {
            // The group-2 header goes after group 0 and group 1 with their headers; counts 0 and 3
            // put it at 0 + 1 + 0 + 3 = 4.
            int topHeader = this.topCount > 0 ? 1 : 0;
            int bottomHeader = this.bottomCount > 0 ? 1 : 0;
            items.add((topHeader + bottomHeader) + this.topCount + this.bottomCount, new CacheItem(-3));
            notifyItemInserted((this.topCount + bottomHeader) + this.bottomCount + topHeader);
        }
    }

    private void insertLowHeader(List<CacheItem> items) {
        if (this.showHeaders && this.lastCount > 0) {
            // Position after the items and headers of the three groups before it
            int topHeader = this.topCount > 0 ? 1 : 0;
            int bottomHeader = this.bottomCount > 0 ? 1 : 0;
            int midHeader = this.midCount > 0 ? 1 : 0;
            // Counts 0, 3, 1 and 4 give (0 + 1) + 0 + 3 + 1 + 1 = 6, with the group-1 header at 0
            // and the group-2 header at 4.
            items.add((topHeader + midHeader) + this.topCount + this.bottomCount + this.midCount + bottomHeader, new CacheItem(-4));
            notifyItemInserted((((this.topCount + midHeader) + this.bottomCount) + this.midCount) + topHeader + bottomHeader);
        }
    }

    private void insertBottomHeader(List<CacheItem> items) {
        if (this.showHeaders && this.bottomCount > 0) {
            int topHeader = this.topCount > 0 ? 1 : 0;
            // Counts 0 and 3 put the group-1 header at 0; counts 2 and 3 put it at 3.
            items.add(this.topCount + topHeader, new CacheItem(-2));
            notifyItemInserted(topHeader + this.topCount);
        }
    }

    public void setData(Context context, List<CacheItem> items, SortOrder sortOrder, String q, int topCount, long topSize, int midCount, long midSize, int lastCount, long lastSize, int bottomCount) {
        // The caller's list is kept, not copied; header rows go only into the visible copies.
        this.items = items;
        this.topCount = topCount;
        this.topSize = topSize;
        this.bottomCount = bottomCount;
        this.midCount = midCount;
        this.midSize = midSize;
        this.lastCount = lastCount;
        this.lastSize = lastSize;
        // A non-empty list goes through filter with the given query; an empty one is shown as is
        // and gets no header, because every recount is zero.
        if (items.size() > 0) {
            filter(context, sortOrder, q);
            return;
        }
        List<CacheItem> list = new ArrayList<>(this.items);
        this.visibleItems = list;
        insertHeaders(list);
        notifyDataSetChanged();
    }

    /**
     * When collapse is true, the group's entries are removed from visibleItems. When false, they
     * are re-inserted from filteredItems below the header of type headerType. The header row
     * itself stays in both cases.
     */
    public void setGroupCollapsed(boolean collapse, int groupType, int headerType) {
        int offset;
        if (!collapse) {
            // Insert the group's items right below its header
            int position = 0;
            int i = 0;
            while (true) {
                // If no row has headerType, position stays 0 and the entries go in after row 0.
                if (i >= this.visibleItems.size()) {
                    break;
                } else if (this.visibleItems.get(i).getType() == headerType) {
                    position = i;
                    break;
                } else {
                    i++;
                }
            }
            offset = 1;
            // filteredItems holds only what the last filter let through, so a group comes back
            // without the entries a search hid.
            for (int j = 0; j < this.filteredItems.size(); j++) {
                if (this.filteredItems.get(j) != null && this.filteredItems.get(j).getType() == groupType) {
                    // Entries keep their order from filteredItems. For example, a header at 7 with
                    // three entries puts them at 8, 9 and 10.
                    this.visibleItems.add(position + offset, this.filteredItems.get(j));
                    notifyItemInserted(position + offset);
                    offset++;
                }
            }
            return;
        }
        // Walks backward so removing row i doesn't shift rows still to be checked, and each
        // notifyItemRemoved(i) names the row's index at that moment; rows 4 and 5 go as 5, then 4.
        for (int i = this.visibleItems.size() - 1; i >= 0; i--) {
            if (this.visibleItems.get(i) != null && this.visibleItems.get(i).getType() == groupType) {
                this.visibleItems.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void filter(Context context, SortOrder sortOrder, String q) {
        // A null or empty query shows every entry.
        if (q == null || q.equals("")) {
            List<CacheItem> list = new ArrayList<>(this.items);
            this.visibleItems = list;
            insertHeaders(list);
        } else {
            List<CacheItem> list = new ArrayList<>();
            // Both label and query are lowercased with the device locale and compared as a plain
            // substring test, so a query of "CAM" matches a label "Camera".
            Locale locale = context.getResources().getConfiguration().locale;
            for (CacheItem item : this.items) {
                if (item.getLabel().toLowerCase(locale).contains(q.toLowerCase(locale))) {
                    list.add(item);
                }
            }
            this.visibleItems = list;
            insertHeaders(list);
        }
        // Every group shows expanded after a filter, since visibleItems now holds all matching
        // entries of each group.
        this.filteredItems = new ArrayList<>(this.visibleItems);
        notifyDataSetChanged();
    }

    /**
     * Counts, sizes and selectedSize keep their values; setData sets the sizes again and
     * setStorage recounts selectedSize.
     */
    public void clear() {
        this.items = new ArrayList();
        this.visibleItems = new ArrayList();
        this.filteredItems = new ArrayList();
        notifyDataSetChanged();
    }

    public void setStorage(long total, long used, long available, long reserves) {
        this.storageTotal = total;
        this.storageUsed = used;
        this.storageAvailable = available;
        this.storageReserved = reserves;
        // The selection total is counted afresh from the selected entries.
        this.selectedSize = 0;
        for (CacheItem item : this.items) {
            if (item.isSelected()) {
                this.selectedSize += item.getSize();
            }
        }
        // The redraw lets the group-1 header show the new storage figure.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    @Override
    public long getItemId(int pos) {
        // Header rows are recreated on every filter, so they get new ids, while entries keep
        // theirs because the same objects are reused.
        CacheItem item = this.visibleItems.get(pos);
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Header types map to view types: -1 to 4 for TotalHolder, -2 to 0 for TopCacheHolder, -3
        // to 5 for MidCacheHolder and -4 to 6 for LastCacheHolder; every entry gets 1 for
        // AppHolder.
        if (this.visibleItems.get(position).getType() == -1) {
            return 4;
        }
        if (this.visibleItems.get(position).getType() == -2) {
            return 0;
        }
        if (this.visibleItems.get(position).getType() == -3) {
            return 5;
        }
        if (this.visibleItems.get(position).getType() == -4) {
            return 6;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AppHolder) {
            CacheItem item = this.visibleItems.get(position);
            AppHolder holder = (AppHolder) viewHolder;
            holder.setIcon(item.getIcon());
            // Group-0 rows show the file name from the path, so "/x/a.log" shows "a.log"; other
            // groups show the label.
            if (item.getType() == 0) {
                holder.setName(new File(item.getPath()).getName());
            } else {
                holder.setName(item.getLabel());
            }
            holder.setPackageName(item.getPackageName());
            holder.setSize(item.getSize());
            holder.setType(item.getType());
            holder.setPath(item.getPath());
            // Group-1 rows have no checkbox, so their checked state is not bound.
            if (item.getType() != 1) {
                holder.setChecked(item.isSelected());
                holder.setCheckVisible(true);
            } else {
                holder.setCheckVisible(false);
            }
        } else if (viewHolder instanceof StorageHolder) {
            ((StorageHolder) viewHolder).bindStorage(this.storageTotal, this.storageUsed, this.storageAvailable, this.storageReserved);
        } else if (viewHolder instanceof TopCacheHolder) {
            ((TopCacheHolder) viewHolder).bindSize();
        } else if (viewHolder instanceof TotalHolder) {
            ((TotalHolder) viewHolder).bindSize();
        } else if (viewHolder instanceof MidCacheHolder) {
            ((MidCacheHolder) viewHolder).bindSize();
        } else if (viewHolder instanceof LastCacheHolder) {
            ((LastCacheHolder) viewHolder).bindSize();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder replaces the static reference of its kind that later click handlers use;
        // entry holders are also appended to appHolders.
        if (viewType == 0) {
            this.topHolder = new TopCacheHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_target, parent, false));
            return this.topHolder;
        } else if (viewType != 1) {
            if (viewType != 4) {
                if (viewType == 5) {
                    this.midHolder = new MidCacheHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_target, parent, false));
                    return this.midHolder;
                } else if (viewType != 6) {
                    notifyDataSetChanged();
                    return null;
                } else {
                    this.lastHolder = new LastCacheHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_target, parent, false));
                    return this.lastHolder;
                }
            }
            // View type 4 reaches here and uses the cache_group_header layout, while the other
            // three headers share activity_target.
            this.totalHolder = new TotalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cache_group_header, parent, false));
            return this.totalHolder;
        } else {
            this.appHolder = new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps, parent, false));
            this.appHolders.add(this.appHolder);
            return this.appHolder;
        }
    }
}
