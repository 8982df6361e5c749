/*
 * Fills one list-row layout with a native ad: title, icon, star rating, description, main image,
 * the ad provider's view and an optional call-to-action button. The constructor looks up each
 * child view once. bind is then called for each ad and first resets whatever a reused holder may
 * still show, such as image drawables, the provider container and earlier buttons. Images load
 * asynchronously through the shared ImageLoader, whose listeners set the bitmap or log the
 * failure. bind ends by registering the whole item view with the ad.
 */
package ru.briberia.android.ads;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.ViewUtil;

public class NativeAdViewHolder extends BaseViewHolder {

    private final ImageView iconView;
    private final TextView titleView;
    private final RatingBar ratingView;
    public final ImageView moreView;
    private final TextView descriptionView;
    private final ImageView mainImageView;
    private final FrameLayout providerViewContainer;
    private final LinearLayout bottomPanel;

    public NativeAdViewHolder(View itemView) {
        super(itemView);

        iconView = find(R.id.icon);
        titleView = find(R.id.title);
        ratingView = find(R.id.rating);
        moreView = find(R.id.more);
        descriptionView = find(R.id.description);
        mainImageView = find(R.id.main_image);
        providerViewContainer = find(R.id.provider_container);
        bottomPanel = find(R.id.bottom_panel);

        // The tint is applied once here, not in bind, so it lasts for every ad this holder shows.
        moreView.setColorFilter(getColor(R.color.colorSecretTint));
    }

    public void bind(NativeAd ad) {
        // title text
        titleView.setText(ad.getTitle());

        // icon image
        iconView.setImageDrawable(null);
        // The drawable was cleared just above so a reused row does not show the previous ad's icon
        // while this one loads; the listener sets the bitmap only on success and logs the reason
        // and URI on failure.
        ImageLoader.getInstance().displayImage(ad.getIconUrl(), iconView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        iconView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Log.e("Image loader: ", "Loading failed: " + failReason + "\nUri: " + imageUri);
                    }
                });

        // rating
        ratingView.setNumStars(Math.round(ad.getRating()));
        // Star count and max both come from the rounded rating, so a rating of 3.6 gives 4 stars
        // with a max of 4 and 3.6 filled; a rating of 0 or below hides the bar on the next lines.
        ratingView.setMax(Math.round(ad.getRating()));
        ratingView.setRating(ad.getRating());
        ratingView.setVisibility(ad.getRating() > 0 ? View.VISIBLE : View.GONE);

        // description
        if (ad.getDescription() != null && !ad.getDescription().isEmpty()) {
            // The description is shown only when it is non-null and non-empty; otherwise the view
            // is set to gone so it takes no space.
            descriptionView.setText(ad.getDescription());
            ViewUtil.viewShow(descriptionView);
        } else {
            ViewUtil.viewGone(descriptionView);
        }

        // main image
        mainImageView.setImageDrawable(null);
        // This follows the same clear-then-load pattern as the icon, so a stale main image never
        // shows during loading.
        ImageLoader.getInstance().displayImage(ad.getMainImageUrl(), mainImageView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mainImageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        Log.e("Image loader: ", "Loading failed: " + failReason + "\nUri: " + imageUri);
                    }
                });

        // provider view
        providerViewContainer.removeAllViews();
        // The params default to wrap-content and are shrunk below only for oversized provider
        // views.
        ViewGroup.LayoutParams adChoiceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View providerView = ad.getProviderView(getContext());
        if (providerView != null) {
            // Measuring with UNSPECIFIED gives the view's natural size before it is attached; if
            // it is taller than 25dp, it is forced into a 20dp by 20dp box.
            providerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (providerView.getMeasuredHeight() > MainUtil.dp(25)) {
                adChoiceParams.height = MainUtil.dp(20);
                adChoiceParams.width = MainUtil.dp(20);
            }
            providerViewContainer.addView(providerView, adChoiceParams);
        } else {
            // When the ad supplies no provider view, a plain ImageView with the ads_info drawable
            // takes its place, so the container is never left empty.
            ImageView customProvider = new ImageView(getContext());
            customProvider.setImageResource(R.drawable.ads_info);
            providerViewContainer.addView(customProvider, adChoiceParams);
        }

        // bottom panel
        if (bottomPanel.getChildCount() > 1)
            for (int i = 0; i < bottomPanel.getChildCount(); i++)
                if (bottomPanel.getChildAt(i) instanceof Button)
                    bottomPanel.removeViewAt(i);
        // The loop above strips Button children added by an earlier bind, but only when the panel
        // has more than one child, so buttons do not pile up on reuse.
        if (ad.getCallToAction() != null && !ad.getCallToAction().isEmpty()) {
            // A borderless style is used because the background is replaced just below.
            Button ctaBtnView = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
            ctaBtnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            ctaBtnView.setAllCaps(false);
            ctaBtnView.setGravity(Gravity.CENTER);
            ctaBtnView.setPadding(MainUtil.dp(16), 0, MainUtil.dp(16), 0);
            // setBackground exists only from API 16; older versions fall back to
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ctaBtnView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_ad));
            else
                ctaBtnView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple_ad));
            ctaBtnView.setText(new Text(ad.getCallToAction()).color(getColor(R.color.colorSecretCategory)).regular());
            // On a phone, a label longer than 15 characters makes the panel vertical and puts a
            // full-width button at index 0 with a 12dp bottom margin. Otherwise, for example an
            // 11-character label or any tablet, the panel is horizontal and a wrap-width button is
            // appended at the end.
            if (ad.getCallToAction().length() > 15 && !getResources().getBoolean(R.bool.isTablet)) {
                bottomPanel.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams ctaParams =
                        new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainUtil.dp(35), 1f);
                ctaParams.bottomMargin = MainUtil.dp(12);
                bottomPanel.addView(ctaBtnView, 0, ctaParams);
            } else {
                bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams ctaParams =
                        new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MainUtil.dp(35), 1f);
                bottomPanel.addView(ctaBtnView, ctaParams);
            }
        }

        // This call comes last, after every child has been filled, and covers the whole row.
        ad.registerViewForInteraction(itemView);
    }
}
