/*
 * Drives a RecyclerView of compact ad cards, one per list entry with no header row, showing each
 * ad's title, description and icon. Tapping a card logs an analytics event under its own name and
 * opens the app's Google Play page, using the activity held by the adapter.
 */
package ads.smallcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.cardad.feed.model.AdItem;
import com.bumptech.glide.Glide;

import com.lornerex.R;

import java.util.List;

public class SmallAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is stored, not copied; the count and every bind read it as it is at that moment.
     */
    public List<AdItem> ads;
    public Activity activity;

    public SmallAdAdapter(Activity activity, List<AdItem> ads) {
        this.ads = ads;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row gets the compact card layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.card_ad_small, parent, false);
        return new SmallAdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmallAdViewHolder) {
            // No header row here, so the position indexes the list directly.
            final AdItem item = ads.get(position);
            SmallAdViewHolder.getTitle(((SmallAdViewHolder) holder)).setText(item.getTitle());
            SmallAdViewHolder.getContent(((SmallAdViewHolder) holder)).setText(item.getDescription());
            Glide.with(activity).load(item.getIcon()).into(SmallAdViewHolder.getIcon(((SmallAdViewHolder) holder)));
            // The listener is replaced on each bind and captures this bind's item, so a recycled
            // row opens the ad it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This event name differs from the large card adapter's, so clicks from the
                    // two lists are counted apart.
                    FirebaseAnalytics.getInstance(getActivity(SmallAdAdapter.this)).logEvent("Click_Card_Ads_Small", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName()));
                    getActivity(SmallAdAdapter.this).startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one row per ad; an empty list shows no rows.
        return ads.size();
    }

    /**
     * Static accessor the click listener uses to reach the adapter's activity.
     */
    public static Activity getActivity(SmallAdAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Views are looked up once per holder rather than on every bind.
     */
    public static class SmallAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are null when the compact layout has no view with that id.
         */
        public CardView cardView;
        public ViewGroup topContainer;
        public ImageView background, icon;
        public TextView title, content, ctaText;
        public SmallAdViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            topContainer = view.findViewById(R.id.top_container);
            icon = view.findViewById(R.id.icon);
            background = view.findViewById(R.id.background);
            title = view.findViewById(R.id.titleTextView);
            content = view.findViewById(R.id.contentTextView);
            ctaText = view.findViewById(R.id.tv_cta);
        }

        public static TextView getTitle(SmallAdViewHolder smallAdViewHolder) {
            return smallAdViewHolder.title;
        }

        public static TextView getContent(SmallAdViewHolder smallAdViewHolder) {
            return smallAdViewHolder.content;
        }

        public static ImageView getIcon(SmallAdViewHolder smallAdViewHolder) {
            return smallAdViewHolder.icon;
        }
    }
}
