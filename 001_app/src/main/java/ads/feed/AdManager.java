/*
 * Keeps one app-wide list of ads parsed from a JSON array and starts the ad list screen. parseAds
 * replaces the list on each call, fills missing keys with defaults and shuffles the result. hasAds
 * reads the same static field, so it is false until a parse has added at least one ad.
 */
package ads.feed;

import android.content.Context;
import android.content.Intent;

import com.att.cardadlibrary.listview.ListAdActivity;

import ads.cardad.feed.model.AdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Static shared state: null until parseAds first runs, then replaced by each later call.
     */
    public static List<AdItem> ads;

    public AdManager() {
    }

    public static void parseAds(String json) {
        // Reset before parsing, so a failed parse still leaves a list, never the old one.
        ads = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            array.length();
            for (int i = 0; i < array.length(); i++) {
                JSONObject adObject = array.getJSONObject(i);
                if(adObject == null) return;
                String title = adObject.has("ad_title") ? adObject.getString("ad_title") : "";
                String shortContent = adObject.has("ad_des_short") ? adObject.getString("ad_des_short") : "";
                String longContent = adObject.has("ad_des_long") ? adObject.getString("ad_des_long") : "";
                // Developer and square banner default to null; the other text fields default to
                // the empty string.
                String dev = adObject.has("ad_dev") ? adObject.getString("ad_dev") : null;
                long downloads = adObject.has("ad_download") ? adObject.getLong("ad_download") : 0;
                // A missing rating defaults to 50, a missing download count to 0.
                int star = adObject.has("ad_star") ? adObject.getInt("ad_star") : 50;
                String packageName = adObject.has("ad_pkg") ? adObject.getString("ad_pkg") : "";
                String icon = adObject.has("ad_icon") ? adObject.getString("ad_icon") : "";
                String banner = adObject.has("ad_banner") ? adObject.getString("ad_banner"): "";
                String bannerSquare = adObject.has("ad_banner_square") ? adObject.getString("ad_banner_square") : null;
                ads.add(new AdItem(title, dev, shortContent, longContent, packageName, downloads, star,
                         banner, bannerSquare, icon));
            }
            // Shuffled only after every entry parses, so each successful parse gives a new random
            // order.
            Collections.shuffle(ads);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasAds() {
        return ads != null && !ads.isEmpty();
    }

    /**
     * Starts ListAdActivity from the given context; it does not check hasAds first.
     */
    public static void openAdList(Context context) {
        context.startActivity(new Intent(context, ListAdActivity.class));
    }
}
