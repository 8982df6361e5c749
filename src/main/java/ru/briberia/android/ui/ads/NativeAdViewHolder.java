/*
 * Shows a native ad as one RecyclerView row, serving either a post list or a comments list
 * depending on which container type the caller passes. loadAd stores the container and a callback,
 * creates one NativeAdLoader per holder on first use, collapses the row and asks for an ad
 * configured for the hosting fragment's ad location. onAdLoaded sorts the result by ad type, and
 * each handler writes the ad into the stored container, then reports it with the row's current
 * adapter position through OnAdLoadListener. bind later collapses the row again and hands the
 * container's ad to NativeAdViewController, which also receives text-size updates.
 */
package ru.briberia.android.ui.ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;

import ru.briberia.android.ads.AdConfig;
import ru.briberia.android.models.ads.CommentsNativeAdContainer;
import ru.briberia.android.models.ads.PostNativeAdContainer;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.HasDynamicTextSize;
import ru.briberia.android.utils.Log;

public class NativeAdViewHolder extends BaseViewHolder implements NativeAdLoadListener, HasDynamicTextSize {
    private static final String TAG = Log.getNormalizedTag(NativeAdViewHolder.class);

    /**
     * Created lazily by the first loadAd call and reused for every later request on this holder.
     */
    private NativeAdLoader nativeAdLoader;
    /**
     * Neither container field is ever cleared, so if both have been set, the load handlers write
     * into this post container rather than the comments one.
     */
    private PostNativeAdContainer postNativeAdContainer;
    private CommentsNativeAdContainer commentsNativeAdContainer;
    /**
     * Built once in the constructor from the fragment and item view; every bind and text-size
     * update goes through it.
     */
    private NativeAdViewController nativeAdViewController;
    private BaseFragment fragment;
    private OnAdLoadListener onAdLoadListener;

    public NativeAdViewHolder(@NonNull View itemView, BaseFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.nativeAdViewController = new NativeAdViewController(fragment, itemView);
        // The holder starts collapsed.
        itemView.getLayoutParams().height = 0;
    }

    /**
     * Collapses the row before binding, so the controller always starts from a zero-height row,
     * whatever ad it showed before.
     */
    public void bind(PostNativeAdContainer nativeAdContainer) {
        showEmptyHolder();
        this.postNativeAdContainer = nativeAdContainer;
        nativeAdViewController.bind(nativeAdContainer.nativeAd);
    }

    public void bind(CommentsNativeAdContainer commentsNativeAdContainer) {
        showEmptyHolder();
        this.commentsNativeAdContainer = commentsNativeAdContainer;
        nativeAdViewController.bind(commentsNativeAdContainer.nativeAd);
    }

    @Override
    public void updateNoteTextSize() {
        nativeAdViewController.updateNoteTextSize();
    }

    private void showEmptyHolder() {
        itemView.getLayoutParams().height = 0;
    }

    /**
     * Replaces any earlier callback and container, so only the most recent caller is told when the
     * ad arrives.
     */
    public void loadAd(PostNativeAdContainer nativeAdContainer, NativeAdViewHolder.OnAdLoadListener onAdLoadListener) {
        this.onAdLoadListener = onAdLoadListener;
        this.postNativeAdContainer = nativeAdContainer;
        // The listener is attached only when the loader is created, which is enough because the
        // same loader and holder stay paired.
        if (nativeAdLoader == null) {
            nativeAdLoader = new NativeAdLoader(getContext());
            nativeAdLoader.setNativeAdLoadListener(this);
        }
        // Height zero keeps the row from taking space while the request is pending.
        showEmptyHolder();
        // The ad location comes from the fragment, so post and comments loads on the same screen
        // use the same AdConfig entry.
        nativeAdLoader.loadAd(AdConfig.getConfigByAdLocation(NativeAdViewController.getAdLocation(fragment)));
    }

    public void loadAd(CommentsNativeAdContainer commentsNativeAdContainer, NativeAdViewHolder.OnAdLoadListener onAdLoadListener) {
        this.onAdLoadListener = onAdLoadListener;
        this.commentsNativeAdContainer = commentsNativeAdContainer;
        if (nativeAdLoader == null) {
            nativeAdLoader = new NativeAdLoader(getContext());
            nativeAdLoader.setNativeAdLoadListener(this);
        }
        showEmptyHolder();
        nativeAdLoader.loadAd(AdConfig.getConfigByAdLocation(NativeAdViewController.getAdLocation(fragment)));
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd) {
        // The switch has no default, so an ad type other than these three is dropped without a log
        // line.
        switch (nativeAd.getAdType()) {
            case APP_INSTALL:
                onAppInstallAdLoaded(nativeAd);
                break;
            case CONTENT:
                onContentAdLoaded(nativeAd);
                break;
            case MEDIA:
                onMediaAdLoaded(nativeAd);
                break;
        }
    }

    private void onMediaAdLoaded(NativeAd nativeAd) {
        Log.i(TAG, "onImageAdLoaded");
        // If nothing has been stored through loadAd or bind, there is no container to receive the
        // ad, so it is discarded.
        if (fragment == null || nativeAdViewController == null || (postNativeAdContainer == null && commentsNativeAdContainer == null)) {
            Log.e(TAG, "Can't bind image ad. Reason: Fragment or something else is null");
            return;
        }
        if (postNativeAdContainer != null) {
            postNativeAdContainer.nativeAd = nativeAd;
        } else {
            commentsNativeAdContainer.nativeAd = nativeAd;
        }

        // The position is read when the ad arrives, not when the request started. If the row has
        // left the adapter, this is NO_POSITION and the callback is skipped, even though the
        // container already holds the ad.
        int adapterPosition = getAdapterPosition();
        if (onAdLoadListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            onAdLoadListener.onAdLoaded(nativeAd, adapterPosition);
        } else {
            Log.e(TAG, "Can't bind image ad");
        }
    }

    private void onAppInstallAdLoaded(@NonNull NativeAd nativeAd) {
        Log.i(TAG, "onAppInstallAdLoaded");
        if (fragment == null || nativeAdViewController == null || (postNativeAdContainer == null && commentsNativeAdContainer == null)) {
            Log.e(TAG, "Can't bind install ad. Reason: Fragment or something else is null");
            return;
        }
        if (postNativeAdContainer != null) {
            postNativeAdContainer.nativeAd = nativeAd;
        } else {
            commentsNativeAdContainer.nativeAd = nativeAd;
        }

        int adapterPosition = getAdapterPosition();
        if (onAdLoadListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            onAdLoadListener.onAdLoaded(nativeAd, adapterPosition);
        } else {
            Log.e(TAG, "Can't bind install ad");
        }
    }

    private void onContentAdLoaded(@NonNull NativeAd nativeAd) {
        Log.i(TAG, "onContentAdLoaded");
        if (fragment == null || nativeAdViewController == null || (postNativeAdContainer == null && commentsNativeAdContainer == null)) {
            Log.e(TAG, "Can't bind content ad. Reason: Fragment or something else is null");
            return;
        }
        if (postNativeAdContainer != null) {
            postNativeAdContainer.nativeAd = nativeAd;
        } else {
            commentsNativeAdContainer.nativeAd = nativeAd;
        }

        int adapterPosition = getAdapterPosition();
        if (onAdLoadListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            onAdLoadListener.onAdLoaded(nativeAd, adapterPosition);
        } else {
            Log.e(TAG, "Can't bind content ad");
        }
    }

    /**
     * Failures are only logged, so the row keeps the zero height set in loadAd.
     */
    @Override
    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
        Log.e(TAG, "onAdFailedToLoad. Reason: " + adRequestError.toString());
    }

    /**
     * The position passed is the one the row had when the ad arrived.
     */
    public interface OnAdLoadListener {
        void onAdLoaded(NativeAd ad, int adapterPosition);
    }
}
