/*
 * Drives a RecyclerView of app ads whose first row is a header with a back button and whose later
 * rows are ad cards, one per entry of the ads list. Each card shows the ad's title, description,
 * download count, rating and icon. The banner is loaded as a bitmap, shown, and passed to Palette,
 * whose dominant color tints the card and picks dark or light text. Tapping a card logs an
 * analytics event and opens the app's Google Play page. The activity field serves inflation, image
 * loading, resources and the click handlers.
 */
package ads.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.bumptech.glide.RequestBuilder;

import com.lornerex.R;

import java.util.List;

/**
 * The list is stored, not copied, so changes made through the caller's reference show up on the
 * next count or bind.
 */
public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<AdItem> ads;
    public Activity activity;

    public AdAdapter(Activity activity, List<AdItem> ads) {
        this.ads = ads;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header (type 0); every other position is an ad card (type 1).
        if (position == 0) return 0;
        else return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout, whose button is wired once in ActionBarViewHolder; any
        // other type gets an ad card.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_card_ad_list_action_bar, parent, false);
            return new ActionBarViewHolder(view);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.card_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding, so only ad cards are filled here.
        if (holder instanceof AdViewHolder) {
            // The first row is the action bar, so ads start at position 1.
            final AdItem item = ads.get(position - 1);
            AdViewHolder.getTitle((AdViewHolder) holder).setText(item.getTitle());
            AdViewHolder.getContent((AdViewHolder) holder).setText(item.getDescription());
            // Example: 2500000 downloads gives "2", a space, the million string, then "+".
            AdViewHolder.getDownloads((AdViewHolder) holder).setText(formatDownloads(item.getDownloads()));
            // The rating is divided by ten and shown with one decimal, so 45 shows as "4.5";
            // String.format uses the default locale, so the separator may be a comma.
            AdViewHolder.getStars((AdViewHolder) holder).setText(String.format("%.1f", item.getStars() / 10f));
            Glide.with(activity).load(item.getIcon()).into(AdViewHolder.getIcon((AdViewHolder) holder));
            // The banner is requested as a Bitmap rather than loaded into a view. That lets the
            // same bitmap be both displayed and passed to the palette step. The row is tagged with
            // its ad, so a result that arrives after the holder was rebound to another ad is dropped.
            holder.itemView.setTag(item);
            RequestBuilder<Bitmap> bannerRequest = Glide.with(activity).asBitmap();
            bannerRequest.load(item.getBanner());
            bannerRequest.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    if (holder.itemView.getTag() != item) return;
                    Glide.with(activity).load(resource).into(AdViewHolder.getBanner((AdViewHolder) holder));
                    // Palette generation runs in the background and reports back later, so the tag
                    // is checked again when it returns.
                    new androidx.palette.graphics.Palette.Builder(resource).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(androidx.palette.graphics.Palette palette) {
                            if (holder.itemView.getTag() != item) return;
                            // Black is the fallback when no dominant swatch is found; its
                            // luminance is 0, so that case counts as dark and gets light text.
                            int color = palette.getDominantColor(Color.BLACK);
                            // Luminance runs from 0 to 1; anything under 0.5 is treated as a dark
                            // background.
                            boolean isDark = androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
                            // Same color with the alpha channel cleared.
                            int lessAlphaColor = color & (~(255 << 24));
                            // Stops run bottom to top: solid at the bottom and middle, transparent
                            // at the top, so the lower half is solid and the upper half fades out.
                            int[] colors = {color, color, lessAlphaColor};
                            GradientDrawable gd = new GradientDrawable(
                                    GradientDrawable.Orientation.BOTTOM_TOP,
                                    colors);
                            // findViewById gave null for any id the card layout lacks, so only an
                            // existing container is colored; when both exist, only the bottom one
                            // gets the gradient.
                            if (AdViewHolder.getBottomContainer((AdViewHolder) holder) != null)
                                AdViewHolder.getBottomContainer((AdViewHolder) holder).setBackground(gd);
                            else if (AdViewHolder.getTopContainer((AdViewHolder) holder) != null)
                                AdViewHolder.getTopContainer((AdViewHolder) holder).setBackgroundColor(color);
                            final int darkColor = getActivity(AdAdapter.this).getResources().getColor(R.color.text_dark);
                            final int lightColor = getActivity(AdAdapter.this).getResources().getColor(R.color.text_light);

                            // A light background gets dark text and the dark CTA background. Both
                            // branches recolor the same eight views, so a recycled holder never
                            // keeps the colors of its previous ad.
                            if(!isDark) {
                                AdViewHolder.getTitle((AdViewHolder) holder).setTextColor(darkColor);
                                AdViewHolder.getContent((AdViewHolder) holder).setTextColor(darkColor);
                                AdViewHolder.getDownloads((AdViewHolder) holder).setTextColor(darkColor);
                                AdViewHolder.getStars((AdViewHolder) holder).setTextColor(darkColor);
                                AdViewHolder.getCta((AdViewHolder) holder).setTextColor(darkColor);
                                AdViewHolder.getCta((AdViewHolder) holder).setBackgroundResource(R.drawable.cta_bg_dark);
                                AdViewHolder.getDownloadIcon((AdViewHolder) holder).setColorFilter(darkColor);
                                AdViewHolder.getStarIcon((AdViewHolder) holder).setColorFilter(darkColor);
                            } else {
                                AdViewHolder.getTitle((AdViewHolder) holder).setTextColor(lightColor);
                                AdViewHolder.getContent((AdViewHolder) holder).setTextColor(lightColor);
                                AdViewHolder.getDownloads((AdViewHolder) holder).setTextColor(lightColor);
                                AdViewHolder.getStars((AdViewHolder) holder).setTextColor(lightColor);
                                AdViewHolder.getCta((AdViewHolder) holder).setTextColor(lightColor);
                                AdViewHolder.getCta((AdViewHolder) holder).setBackgroundResource(R.drawable.cta_bg_light);
                                AdViewHolder.getDownloadIcon((AdViewHolder) holder).setColorFilter(lightColor);
                                AdViewHolder.getStarIcon((AdViewHolder) holder).setColorFilter(lightColor);
                            }

                            // The card itself takes the solid dominant color, behind the gradient
                            // or the top container's color.
                            AdViewHolder.getCardView((AdViewHolder) holder).setCardBackgroundColor(color);
                        }
                    });
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
            // The listener is replaced on each bind and captures this bind's item, so a recycled
            // row opens the ad it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged with no parameters before the store page is opened.
                    FirebaseAnalytics.getInstance(getActivity(AdAdapter.this)).logEvent("Click_Card_Ads_2", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName()));
                    getActivity(AdAdapter.this).startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks the largest unit the amount reaches and divides with integer division, so the figure
     * is truncated: 1999 gives "1", a space, the thousand string, then "+". Below 1000 the raw
     * number is followed by "+", so 0 gives "0+".
     */
    public final String formatDownloads(long amount) {
        if (amount >= 1000000000) {
            return (amount / 1000000000) + " " + activity.getString(R.string.billion) + "+";
        } else if (amount >= 1000000) {
            return (amount / 1000000) + " " + activity.getString(R.string.million) + "+";
        } else if (amount >= 1000) {
            return (amount / 1000) + " " + activity.getString(R.string.thousand) + "+";
        }
        return amount + "+";
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty ad list still shows the header.
        return ads.size() + 1;
    }

    /**
     * Static accessor the anonymous listeners use to reach the adapter's activity.
     */
    public static Activity getActivity(AdAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Looks up each card view once per holder. Any field is null when the card layout has no view
     * with that id; the static getters return the fields as they are.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ViewGroup topContainer, bottomContainer;
        public ImageView banner, icon;
        public TextView title, content, downloads, stars, cta;
        public ImageView downloadIcon, starIcon;

        public AdViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            topContainer = view.findViewById(R.id.top_container);
            bottomContainer = view.findViewById(R.id.bottom_container);
            banner = view.findViewById(R.id.banner);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.titleTextView);
            content = view.findViewById(R.id.contentTextView);
            downloads = view.findViewById(R.id.tvDownload);
            stars = view.findViewById(R.id.tvStar);
            cta = view.findViewById(R.id.tv_cta);
            downloadIcon = view.findViewById(R.id.ivDownload);
            starIcon = view.findViewById(R.id.ivStar);
        }

        public static CardView getCardView(AdViewHolder adViewHolder) {
            return adViewHolder.cardView;
        }

        public static ViewGroup getTopContainer(AdViewHolder adViewHolder) {
            return adViewHolder.topContainer;
        }

        public static ViewGroup getBottomContainer(AdViewHolder adViewHolder) {
            return adViewHolder.bottomContainer;
        }

        public static ImageView getBanner(AdViewHolder adViewHolder) {
            return adViewHolder.banner;
        }

        public static TextView getTitle(AdViewHolder adViewHolder) {
            return adViewHolder.title;
        }

        public static TextView getContent(AdViewHolder adViewHolder) {
            return adViewHolder.content;
        }

        public static TextView getDownloads(AdViewHolder adViewHolder) {
            return adViewHolder.downloads;
        }

        public static TextView getStars(AdViewHolder adViewHolder) {
            return adViewHolder.stars;
        }

        public static TextView getCta(AdViewHolder adViewHolder) {
            return adViewHolder.cta;
        }

        public static ImageView getIcon(AdViewHolder adViewHolder) {
            return adViewHolder.icon;
        }

        public static ImageView getDownloadIcon(AdViewHolder adViewHolder) {
            return adViewHolder.downloadIcon;
        }

        public static ImageView getStarIcon(AdViewHolder adViewHolder) {
            return adViewHolder.starIcon;
        }
    }

    /**
     * Non-static, so its listener can reach the enclosing adapter's activity; the back button
     * finishes that activity.
     */
    public class ActionBarViewHolder extends RecyclerView.ViewHolder {
        public ActionBarViewHolder(View view) {
            super(view);
            view.findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity(AdAdapter.this).finish();
                }
            });
        }
    }
}
