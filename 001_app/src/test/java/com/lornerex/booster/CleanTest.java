/*
 * Tests the junk clean against real files. setUp writes sparse files of set sizes into app cache
 * folders, an APK folder, Movies and Downloads, then opens the booster tab. The list screen is
 * reached either through the scan activity and main's result handling, or opened directly, in
 * which case the service scans the app caches. row and rows scroll the RecyclerView into place to
 * read each row's label and click chosen checkboxes. The tests compare the shown totals and
 * selection, which files survive a clean, and how filtering, collapsing, pause, recreation and a
 * file over 2 GB affect the numbers.
 */
package com.lornerex.booster;

import static com.lornerex.booster.BoostTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.cleaner.CacheAdapter;
import app.cleaner.CacheItem;

/** Junk clean: the scan of app caches, the file lists with their checkboxes and totals, the clean. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {
    Application app = RuntimeEnvironment.getApplication();
    File ext = Environment.getExternalStorageDirectory();
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File alphaCache, betaCache, apk, film, doc, pic;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host(app);
        install(app, "com.example.alpha", "Alpha", false);
        install(app, "com.example.beta", "Beta", false);
        // Alpha's 3,000,000-byte cache lists as 3.0 MB and starts checked.
        alphaCache = file(ext, "Android/data/com.example.alpha/cache/a.bin", 3_000_000);
        betaCache = file(ext, "Android/data/com.example.beta/cache/b.bin", 500_000); // under 1 MiB: not listed
        // An APK that belongs to no installed package; it is listed but starts unchecked.
        apk = file(ext, "Apps/old.apk", 2_000_000);
        film = file(ext, "Movies/film.mp4", 60L << 20); // over 50 MiB: a large file
        // Downloads hold 1,500,000 and 700,000 bytes, 2.2 MB together.
        doc = file(downloads, "doc.pdf", 1_500_000);
        pic = file(downloads, "pic.jpg", 700_000);
        main = openBoosterTab(app);
    }

    /**
     * Creates the parent folders, then uses setLength to give the file its size without writing
     * any data. The file is returned so tests can check afterwards whether a clean deleted it.
     */
    static File file(File dir, String path, long length) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(length);
        }
        return f;
    }

    /** The list opened on its own, as quick clean opens it: the service scans the app caches. */
    static ActivityController<CleanUpStartActivity> openList() {
        ActivityController<CleanUpStartActivity> controller = Robolectric.buildActivity(CleanUpStartActivity.class).setup();
        idle(5);
        return controller;
    }

    static View row(RecyclerView list, int k) {
        // Scrolling and then idling lets the RecyclerView lay out position k. Without this,
        // findViewHolderForAdapterPosition returns null for rows off screen and the next line
        // throws.
        list.scrollToPosition(k);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(k).itemView;
    }

    /** The list's rows: group titles and entry names; each named row's checkbox is clicked. */
    static List<String> rows(RecyclerView list, String... check) {
        List<String> rows = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getItemCount(); k++) {
            View row = row(list, k);
            TextView name = row.findViewById(R.id.b_p);
            // Header rows carry title or text_1, while entry rows carry b_p, which is read first
            // when present.
            TextView title = row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.text_1);
            rows.add((name != null ? name : title).getText().toString());
            // Checkboxes are clicked during the walk, so totals read afterwards include them. A
            // name that appears twice has both of its rows clicked.
            if (Arrays.asList(check).contains(rows.get(k))) row.findViewById(R.id.i_x).performClick();
        }
        return rows;
    }

    @Test
    public void cleanScansListsAndDeletesTheCheckedFiles() {
        // With the permission already granted, Clean goes straight to the scan without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_btnClean).performClick();
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scan = start(ScanActivity.class, scanRequest.intent);
        assertEquals("Scan complete", text(scan, R.id.text_status));
        // After the scan, itemCache holds an entry for every package with a cache folder. That
        // includes the app itself and Beta, whose 500,000 bytes stay off the list.
        assertEquals(new HashSet<>(Arrays.asList("com.lornerex", "com.example.alpha", "com.example.beta")),
                LorneRexApplication.itemCache.keySet());
        scan.findViewById(R.id.ok_button).performClick();
        // The scan's result is handed back to main by hand. Idling then lets main start the list
        // screen.
        shadowOf(main).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        CleanUpStartActivity cleanup = start(CleanUpStartActivity.class, shadowOf(app).getNextStartedActivity());
        // 60 MiB film + 2 MB APK + 3 MB cache + 2.2 MB downloads; the 0.5 MB cache is not counted.
        assertEquals("Total junk: 70.1MB", text(cleanup, R.id.textTotalSize));
        // Selected so far: the cache; an APK of no installed app starts unchecked.
        assertEquals("3.0 MB", cleanup.getSizeText());
        // Checks doc.pdf and film.mp4 on top of the preselected cache.
        List<String> rows = rows(cleanup.findViewById(R.id.list), "doc.pdf", "film.mp4");
        // Groups come in the order APK files, Cache, Downloads, Large files. The two Downloads
        // entries are compared as a set because their order is not fixed.
        assertEquals(Arrays.asList("APK files", "old.apk", "Cache", "Alpha", "Downloads"), rows.subList(0, 5));
        assertEquals(new HashSet<>(Arrays.asList("doc.pdf", "pic.jpg")), new HashSet<>(rows.subList(5, 7)));
        assertEquals(Arrays.asList("Large files", "film.mp4"), rows.subList(7, 9));
        // 3,000,000 + 1,500,000 + 62,914,560 = 67,414,560 bytes, shown as 67.4 MB.
        assertEquals("67.4 MB", cleanup.getSizeText());

        cleanup.findViewById(R.id.cleanButton).performClick();
        // Only checked files are deleted; the unchecked APK and picture survive.
        assertFalse(film.exists() || doc.exists());
        assertTrue(apk.exists() && pic.exists());
        CleanUpDoneActivity done = start(CleanUpDoneActivity.class, shadowOf(app).getNextStartedActivity());
        // The freed amount equals the selection shown before the clean.
        assertEquals("Freed 67.4 MB", text(done, R.id.tv_done));
        assertEquals(0, done.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void cleanWaitsForStorageAndQuickCleanEmptiesAppCachesThroughTheService() {
        main.findViewById(R.id.btn_btnClean).performClick();
        // Without the storage permission, Clean starts a permission request instead of the scan.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request's result is delivered by hand. With it granted, main starts ScanActivity for
        // a result.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Quick clean opens the list at once; with no scan cached it binds the service itself.
        main.findViewById(R.id.widgetContainer).performClick();
        CleanUpStartActivity cleanup = start(CleanUpStartActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(rows(cleanup.findViewById(R.id.list)).contains("Alpha"));
        cleanup.findViewById(R.id.cleanButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Beta's cache goes as well, though it was never listed. The service empties every app
        // cache, and itemCache ends up empty.
        assertFalse(alphaCache.exists() || betaCache.exists());
        assertTrue(LorneRexApplication.itemCache.isEmpty());
        assertEquals(CleanUpDoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionTotalCountsEachCheckedEntryOnce() {
        // Opened directly with no scan, the selection starts at the 3.0 MB cache.
        ActivityController<CleanUpStartActivity> controller = openList();
        RecyclerView list = controller.get().findViewById(R.id.list);
        List<String> rows = rows(list, "old.apk", "doc.pdf");
        // 3.0 + 2.0 (old.apk) + 1.5 (doc.pdf) = 6.5 MB.
        assertEquals("6.5 MB", controller.get().getSizeText());
        // Back on the screen, the Downloads box adds only the entry not yet checked.
        controller.pause().resume();
        // item_4 on the Downloads header checks the whole group. Only pic.jpg's 0.7 MB is new,
        // giving 7.2 MB, so doc.pdf must not count twice.
        row(list, rows.indexOf("Downloads")).findViewById(R.id.item_4).performClick();
        assertEquals("7.2 MB", controller.get().getSizeText());
        // A second APK header holder, as the list makes when it has none to reuse, counts nothing again.
        list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        assertEquals("7.2 MB", controller.get().getSizeText());
    }

    @Test
    public void totalHoldsFilesOverTwoGigabytes() throws Exception {
        apk.delete();
        // 3 << 30 is 3,221,225,472 bytes, past Integer.MAX_VALUE of 2,147,483,647. Adding the
        // film's 62,914,560, Alpha's 3,000,000 and Downloads' 2,200,000 gives 3,289,340,032 bytes,
        // 3.3 GB, which a 32-bit int total could not hold.
        file(ext, "Movies/long.mkv", 3L << 30);
        assertEquals("Total junk: 3.3GB", text(openList().get(), R.id.textTotalSize));
    }

    @Test
    public void searchAndCollapseKeepTheRowsInPlace() {
        CleanUpStartActivity cleanup = openList().get();
        RecyclerView list = cleanup.findViewById(R.id.list);
        CacheAdapter adapter = (CacheAdapter) list.getAdapter();
        List<String> all = rows(list);
        // A null query must leave every row as it was.
        adapter.filter(cleanup, CacheAdapter.SortOrder.CACHE_SIZE, null);
        assertEquals(all, rows(list));
        adapter.filter(cleanup, CacheAdapter.SortOrder.CACHE_SIZE, "doc");
        // "doc" leaves only the Downloads header and its matching entry.
        assertEquals(Arrays.asList("Downloads", "doc.pdf"), rows(list));
        View group = row(list, 0).findViewById(R.id.item_3);
        // Two clicks on item_3 collapse and then expand the group, and the rows must come back in
        // the same order.
        group.performClick();
        group.performClick();
        assertEquals(Arrays.asList("Downloads", "doc.pdf"), rows(list));
    }

    @Test
    public void afterRotationTheCleanReportsTheShownSelection() {
        // recreate stands for a rotation. Idling lets the new instance finish its scan before rows
        // are read.
        ActivityController<CleanUpStartActivity> controller = openList().recreate();
        idle(5);
        rows(controller.get().findViewById(R.id.list), "doc.pdf");
        controller.get().findViewById(R.id.cleanButton).performClick();
        assertFalse(doc.exists());
        // The preselected 3.0 MB cache plus doc.pdf's 1.5 MB gives 4.5 MB, passed on as the "size"
        // extra.
        assertEquals("4.5 MB", shadowOf(app).getNextStartedActivity().getStringExtra("size"));
    }

    @Test
    public void doneDialogKeepsTheDeviceLanguageWhenNoneIsChosen() {
        // host left SplashActivity.language null, so no language is chosen and the device locale
        // fr must stay.
        RuntimeEnvironment.setQualifiers("fr");
        CleanDoneDialogActivity done = Robolectric.buildActivity(CleanDoneDialogActivity.class).setup().get();
        assertEquals("fr", done.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void entriesAreEqualByNameAndPath() {
        CacheItem item = new CacheItem("p", "P", null, 0, 0, 1, 0, false, "/p.apk");
        // new String makes separate instances, so equality has to compare the name and path
        // contents, not references.
        assertEquals(item, new CacheItem(new String("p"), "P", null, 0, 0, 1, 0, false, new String("/p.apk")));
        assertNotEquals(item, null);
    }
}
