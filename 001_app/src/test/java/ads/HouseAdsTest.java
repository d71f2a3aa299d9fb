/*
 * Drives the app under Robolectric with a remote config of three house ads and checks where they
 * appear: the launch interstitial, the main screen's strip, the timed interstitial after settings
 * changes and the More apps list. It also covers the fallbacks when a store install gets no
 * network ad, and the removal of ads once premium is bought. Every test goes through config, which
 * writes the JSON to a temp file, reloads remote config and clears static ad, purchase and
 * preference state. launch runs the splash until it starts MainActivity, started drains the queue
 * of started intents, and step and idle advance the main looper.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.att.cardadlibrary.BannerImageView;
import com.att.cardadlibrary.CustomFrameBottomView;
import com.att.cardadlibrary.fullscreen.InterstitialAd;
import com.att.cardadlibrary.listview.ListAdActivity;
import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PanelSettingActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.util.AppOpenManager;
import com.startapp.android.publish.ads.banner.Mrec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ads.cardad.feed.model.AdItem;
import ads.feed.AdManager;
import app.dialog.NativeAdDialog;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.utils.InterstitialAdManager;
import app.utils.CardInterstitialManager;
import app.utils.RemoteConfigManager;
import core.settings.SettingsStore;

/** House ads from remote config's ad_item_list, and the ad placements around them. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    /**
     * Local drawable URI used for every icon and banner, so image loads need no network.
     */
    static final String IMG = "android.resource://com.lornerex/drawable/ad";

    /** Installed from the store and started as Android starts a process: the manifest's providers first. */
    public static class StoreInstalledApp extends LorneRexApplication {
        /**
         * Set when the application registers its AppOpenManager, so a test can inspect its load
         * state afterwards.
         */
        AppOpenManager appOpen;

        @Override
        public void onCreate() {
            // The installer is recorded before anything else runs, so store-install checks see the
            // store.
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            try {
                ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
                // Creates and attaches each manifest provider before super.onCreate, the order
                // Android uses. A null provider array means there are none. Any failure is
                // rethrown, so the test stops at application start.
                for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                    ((ContentProvider) Class.forName(p.name).newInstance()).attachInfo(this, p);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }

        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            if (callback instanceof AppOpenManager) appOpen = (AppOpenManager) callback;
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Builds the JSON text for one ad item, with the title plus " text" as its short description.
     * The extra string is appended raw, so when it is not empty it must start with a comma.
     */
    static String ad(String title, String pkg, String extra) {
        return "{\"ad_title\":\"" + title + "\",\"ad_des_short\":\"" + title + " text\",\"ad_pkg\":\"" + pkg
                + "\",\"ad_icon\":\"" + IMG + "\",\"ad_banner\":\"" + IMG + "\",\"ad_banner_square\":\"" + IMG + "\"" + extra + "}";
    }

    static void config(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        try (FileWriter w = new FileWriter(file)) {
            w.write(json);
        }
        System.setProperty("remoteconfig.file", file.getPath());
        // Values fetched and activated at an earlier start, as the splash reads them before its own fetch ends.
        RemoteConfigManager.initRemoteConfig(RuntimeEnvironment.getApplication());
        // Lets main-thread work queued by the initialisation finish before the static state is
        // cleared.
        idle();
        // Static fields outlive a single test. The ad list, rotation index, pending interstitials,
        // purchase flag and preference singletons are cleared so the next launch starts from
        // nothing.
        AdManager.ads = null;
        CardInterstitialManager.interstitial = null;
        InterstitialAd.adIndex = 0;
        InterstitialAd.currentAd = null;
        InterstitialAdManager.interstitialAd = InterstitialAdManager.secondInterstitialAd = null;
        InterstitialAdManager.adFailed = false;
        MainActivity.purchased = false;
        PreferenceStore.instance = null;
        LockPreferences.instance = null;
        SettingsStore.instance = null;
    }

    @Before
    public void setUp() throws Exception {
        // The third item carries no downloads or stars, so the parser's defaults apply.
        String list = "[" + ad("Alpha", "org.example.alpha", ",\"ad_download\":2500000,\"ad_star\":45") + ","
                + ad("Beta", "org.example.beta", ",\"ad_download\":1500,\"ad_star\":38") + ","
                + ad("Gamma", "org.example.gamma", "") + "]";
        // The list goes in as a string holding the JSON array, not as a nested array.
        // ad_full_timeshow 3 gives a three-second interstitial countdown.
        config(new JSONObject().put("ad_item_list", list).put("ad_full_timeshow", 3).toString());
    }

    @After
    public void tearDown() throws Exception {
        // Passes back the token registered in premiumRemovesTheAds, with a callback that ignores
        // its result. It then resets the config to an empty object, which also clears the statics.
        d.b.a.a.c_2.d(RuntimeEnvironment.getApplication()).a().b(d.b.a.a.h_2.b().b("h11-token").a(), (r, t) -> { });
        config("{}");
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Intent> started(String className) {
        List<Intent> found = new ArrayList<>();
        // Empties the whole queue of started intents and drops those that don't match as well, so
        // each intent is seen by one call only. Intents without a component are matched by their
        // action.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (className.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) found.add(i);
        }
        return found;
    }

    static MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 3.4 seconds of looper time lets the splash finish and start MainActivity, which is taken
        // as the first matching intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        Intent main = started(MainActivity.class.getName()).get(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idles once more so work posted during setup runs before the caller inspects the screen.
        idle();
        return activity;
    }

    static void step(long ms) {
        // Advances in 100 ms slices so timers that repost themselves each tick run in turn. For
        // example, 2500 gives 25 slices, and a value that isn't a multiple of 100 rounds up.
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Rating and downloads as shown for each ad of the list in setUp. */
    static String figures(String title) {
        // An ad_star of 45 shows as 4.5 and 38 as 3.8. 2,500,000 downloads show as 2 million+ and
        // 1,500 as 1 thousand+. Gamma has neither value and shows 5.0 and 0+.
        return title.equals("Alpha") ? "4.5 2 million+" : title.equals("Beta") ? "3.8 1 thousand+" : "5.0 0+";
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void houseAdsShowInTheStripTheListAndTheTimedInterstitial() throws Exception {
        MainActivity main = launch();
        // All three ads from setUp were parsed during launch.
        assertEquals(3, AdManager.ads.size());
        // The launch interstitial falls back to the first house ad.
        List<Intent> shown = started(InterstitialAd.InterstitialAdActivity.class.getName());
        assertEquals(1, shown.size());
        // currentAd is the ad the interstitial activity shows, here the first of the list.
        assertEquals(AdManager.ads.get(0), InterstitialAd.currentAd);

        RecyclerView strip = main.findViewById(R.id.ad_recycle);
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_native_ad_container).getVisibility());
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(AdManager.ads.get(0).title, title(strip.getChildAt(0)));

        // The countdown lasts ad_full_timeshow seconds; until then the close tap does nothing.
        ShadowChoreographer.setPaused(true);
        InterstitialAd.InterstitialAdActivity full =
                Robolectric.buildActivity(InterstitialAd.InterstitialAdActivity.class, shown.get(0)).setup().get();
        assertEquals(AdManager.ads.get(0).title, ((TextView) full.findViewById(R.id.title)).getText().toString());
        // The square banner's layout shows the ad's rating and downloads.
        assertEquals(figures(AdManager.ads.get(0).title), ((TextView) full.findViewById(R.id.tvStar)).getText() + " "
                + ((TextView) full.findViewById(R.id.tvDownload)).getText());
        // Tapped at once, before the countdown ends, so the activity must not finish.
        full.findViewById(R.id.close_container).performClick();
        step(2500);
        assertFalse(full.isFinishing());
        assertEquals(View.GONE, full.findViewById(R.id.close).getVisibility());
        // 2.5 s plus 0.7 s passes the 3 s countdown, so the close button is now visible.
        step(700);
        assertEquals(View.VISIBLE, full.findViewById(R.id.close).getVisibility());
        ImageView icon = full.findViewById(R.id.icon);
        // Glide loads on its own threads, so this waits in real time, up to 10 seconds. It idles
        // on each pass so the result gets posted to the view.
        for (long end = System.currentTimeMillis() + 10000; icon.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull("Glide put no icon", icon.getDrawable());
        full.findViewById(R.id.bt_cta).performClick();
        // The call-to-action opens the store page over http, while the list's cards below use
        // https.
        assertEquals("http://play.google.com/store/apps/details?id=" + AdManager.ads.get(0).packageName,
                started(Intent.ACTION_VIEW).get(0).getDataString());
        // After the countdown the same tap closes the interstitial.
        full.findViewById(R.id.close_container).performClick();
        assertTrue(full.isFinishing());
        ShadowChoreographer.setPaused(false);

        // Every third settings change shows the next house ad.
        List<String> titles = new ArrayList<>();
        // Four clicks give two interstitials, and the rotation continues after the launch ad:
        // Beta, then Gamma.
        for (int click = 0; click < 4; click++) {
            main.findViewById(R.id.bt_switch_theme).performClick();
            idle();
            // started drains the queue on every click, so every intent found here belongs to this
            // click.
            for (Intent i : started(InterstitialAd.InterstitialAdActivity.class.getName())) titles.add(InterstitialAd.currentAd.title);
        }
        assertEquals(2, titles.size());
        assertEquals(AdManager.ads.get(1).title, titles.get(0));
        assertEquals(AdManager.ads.get(2).title, titles.get(1));

        // "More apps" lists every ad under a bar; a card opens the store page.
        main.findViewById(R.id.bt_more_apps).performClick();
        Activity list = Robolectric.buildActivity(ListAdActivity.class, started(ListAdActivity.class.getName()).get(0)).setup().get();
        idle();
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Four children: the bar at position 0 and one card per ad, which is why the loop starts
        // at 1.
        assertEquals(4, rows.getChildCount());
        for (int k = 1; k < rows.getChildCount(); k++) {
            View row = rows.getChildAt(k);
            String stars = ((TextView) row.findViewById(R.id.tvStar)).getText().toString();
            String downloads = ((TextView) row.findViewById(R.id.tvDownload)).getText().toString();
            assertEquals(figures(title(row)), stars + " " + downloads);
        }
        // Row 1 is the first ad's card.
        rows.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + AdManager.ads.get(0).packageName,
                started(Intent.ACTION_VIEW).get(0).getDataString());
        // The bar's up arrow finishes the list activity.
        rows.getChildAt(0).findViewById(R.id.iv_up).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aShorterListParsedLaterRestartsTheInterstitialRotation() {
        // After three shows of three ads, the rotation index sits past the end of the shorter list
        // parsed next.
        AdManager.parseAds("[" + ad("Alpha", "org.example.alpha", "") + "," + ad("Beta", "org.example.beta", "") + ","
                + ad("Gamma", "org.example.gamma", "") + "]");
        InterstitialAd full = new InterstitialAd(RuntimeEnvironment.getApplication(), 3);
        for (int k = 0; k < 3; k++) assertTrue(full.showNextAd());
        // The splash parses the list again at the next start; one ad was taken off it meanwhile.
        AdManager.parseAds("[" + ad("Alpha", "org.example.alpha", "") + "," + ad("Beta", "org.example.beta", "") + "]");
        // The stale index must wrap to the first ad of the two-item list instead of failing.
        assertTrue(full.showNextAd());
        assertEquals(AdManager.ads.get(0), InterstitialAd.currentAd);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecycledCardTakesTheColorsOfItsNewAdOnly() throws Exception {
        List<AdItem> ads = new ArrayList<>();
        // Two solid 32 by 16 PNG banners in distinct colours, one per ad, so their palettes
        // differ.
        for (int color : new int[] {0xFF2255CC, 0xFFEECC22}) {
            File png = File.createTempFile("banner", ".png");
            Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ads.add(new AdItem("Ad" + ads.size(), null, "", "", "org.example.ad" + ads.size(), 0, 50, png.getPath(), null, IMG));
        }
        AdManager.ads = ads;
        List<Runnable> palettes = new ArrayList<>();
        // AsyncTask work, here the palette generation, is queued in this list instead of run, so
        // the test chooses the order it finishes in.
        ShadowPausedAsyncTask.overrideExecutor(palettes::add);
        Activity list = Robolectric.buildActivity(ListAdActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Waits up to 10 real seconds for both banner loads to queue their palette tasks.
        for (long end = System.currentTimeMillis() + 10000; palettes.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        while (!palettes.isEmpty()) palettes.remove(0).run();
        idle();
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(1);
        int secondColor = ((CardView) rows.findViewHolderForAdapterPosition(2).itemView).getCardBackgroundColor().getDefaultColor();
        int firstColor = ((CardView) first.itemView).getCardBackgroundColor().getDefaultColor();
        // The two banners must give different card colours, so that a mix-up would show.
        assertNotEquals(firstColor, secondColor);

        // Scrolling binds the first card again and then recycles it for the second ad; both banners are
        // already loaded, and the palette of the first bind finishes last.
        rows.getAdapter().bindViewHolder(first, 1);
        rows.getAdapter().bindViewHolder(first, 2);
        // Each of the two binds queued one new palette task.
        assertEquals(2, palettes.size());
        // The second bind's palette finishes first and the first bind's stale one finishes last.
        // The card must still end with the second ad's colour.
        palettes.remove(1).run();
        palettes.remove(0).run();
        idle();
        assertEquals(secondColor, ((CardView) first.itemView).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void cardViewsMeasureFromTheSpecSizeAndSettle() {
        // An exact width of 720 px and no limit on the height.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        BannerImageView banner = new BannerImageView(RuntimeEnvironment.getApplication());
        banner.measure(width, any);
        // The AndState getters also carry state bits, so equality shows that no too-small flag was
        // set. A width of 720 gives a height of 351.
        assertEquals(720, banner.getMeasuredWidthAndState());
        assertEquals(351, banner.getMeasuredHeightAndState());

        // The bottom frame's top margin is the banner height less 36 dp; a measure that leaves it as it
        // is asks for no new layout.
        int[] requests = {0};
        CustomFrameBottomView bottom = new CustomFrameBottomView(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestLayout() {
                requests[0]++;
                super.requestLayout();
            }
        };
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bottom);
        // Adding the view to a parent requests a layout by itself, so counting starts after that.
        requests[0] = 0;
        bottom.measure(width, any);
        bottom.measure(width, any);
        assertEquals(351 - 36, ((ViewGroup.MarginLayoutParams) bottom.getLayoutParams()).topMargin);
        // The first measure moves the margin to 315 and requests one layout. The second finds the
        // margin unchanged and requests none.
        assertEquals(1, requests[0]);
    }

    @Test
    @Config(application = StoreInstalledApp.class)
    public void storeInstallAsksEveryPlacementAndFallsBackToHouseAds() throws Exception {
        StoreInstalledApp app = (StoreInstalledApp) RuntimeEnvironment.getApplication();
        // The installer recorded in onCreate makes the app count as a store install.
        assertTrue(LorneRexApplication.installedFromStore);
        MainActivity main = launch();
        // The app-open ad is asked for when the process comes to the foreground, and gets none.
        assertNotNull(app.appOpen.loadCallback);
        assertNull(app.appOpen.appOpenAd);
        // The AdMob interstitial failed and was retried once; the launch shows a house ad instead.
        assertTrue(InterstitialAdManager.adFailed);
        // Exactly one interstitial activity was started, and it is the house ad.
        assertEquals(1, started(InterstitialAd.InterstitialAdActivity.class.getName()).size());
        // No native ad reached its container; the StartApp banner stays an empty frame; the house strip shows.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // The banner slot holds a StartApp Mrec view with nothing inside it.
        assertTrue(banner.getChildAt(0) instanceof Mrec);
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_native_ad_container).getVisibility());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.ad_recycle)).getAdapter().getItemCount());

        main.findViewById(R.id.bt_panel_setting).performClick();
        PanelSettingActivity panel = Robolectric.buildActivity(PanelSettingActivity.class,
                started(PanelSettingActivity.class.getName()).get(0)).setup().get();
        idle();
        View placeholder = panel.findViewById(R.id.fl_adplaceholder);
        assertEquals(0, ((ViewGroup) placeholder).getChildCount());
        // With no ad in the placeholder its parent card is hidden, while the store button stays
        // visible.
        assertEquals(View.GONE, ((View) placeholder.getParent()).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_store).getVisibility());

        // Back offers the exit dialog with its native ad, which stays empty; its exit button closes the app.
        main.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof NativeAdDialog && exit.isShowing());
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.native_ad_container_detail)).getChildCount());
        // This button finishes MainActivity, which closes the app.
        exit.findViewById(R.id.re_rate_message).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumRemovesTheAds() throws Exception {
        // Registers a premium purchase with token h11-token, the same token tearDown passes back.
        d.b.a.a.c_2.addTestPurchase("premium", "h11-token", 1, true);
        MainActivity main = launch();
        // The purchase state settles asynchronously, so this polls in real time for up to 10
        // seconds, idling on each pass.
        for (long end = System.currentTimeMillis() + 10000; !MainActivity.purchased && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(MainActivity.purchased);
        // The native, bottom, banner and shimmer areas and the restart-service button are all
        // hidden for premium.
        for (int id : new int[] {R.id.card_native_ad_container, R.id.ll_native_bottom, R.id.banner_container, R.id.shimmer_view, R.id.bt_restart_service}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        // Drains the intents from launch, including its interstitial, so the count below sees only
        // the theme clicks.
        started("");
        // Four clicks are enough to show an interstitial for a user without premium, yet none may
        // start here.
        for (int click = 0; click < 4; click++) main.findViewById(R.id.bt_switch_theme).performClick();
        idle();
        assertEquals(0, started(InterstitialAd.InterstitialAdActivity.class.getName()).size());
        main.findViewById(R.id.bt_panel_setting).performClick();
        PanelSettingActivity panel = Robolectric.buildActivity(PanelSettingActivity.class,
                started(PanelSettingActivity.class.getName()).get(0)).setup().get();
        // The panel's store button is hidden once premium is bought.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_store).getVisibility());
        main.onBackPressed();
        // Back must not offer the native-ad exit dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NativeAdDialog);
    }
}
