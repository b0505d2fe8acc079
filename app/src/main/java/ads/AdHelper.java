/*
 * Loads one Ad Manager interstitial per show() call and shows it on the activity as soon as the
 * load callback delivers it. The request carries the RODO keyword pair and a "struktura" value of
 * "hms" or "gms". Every callback reads the listener field at the moment it runs, so setting or
 * clearing it between the load and its result takes effect. The loaded ad is kept in
 * interstitialAd only so that release() can detach its dismiss callback.
 */
package ads;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.fitwoman.R;
import services.MobileServicesChecker;

/**
 * The interstitial over a screen: show() loads it and shows it once it comes. The listener hears
 * when the user closes it or when no ad comes; after release() it hears nothing and nothing more
 * is shown.
 */
public class AdHelper {

    public interface InterstitialListener {
        void onAdClosed();

        void onAdFailed();
    }

    private final Activity activity;
    private InterstitialListener listener;
    private InterstitialAd interstitialAd;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void show() {
        Pair<String, String> rodoKeywordPair = RodoAppConnector.INSTANCE.getDFPKeyword();
        InterstitialAd.load(activity, activity.getString(R.string.dfp_interstitial_unit_id),
                new AdManagerAdRequest.Builder()
                        .addCustomTargeting(rodoKeywordPair.first, rodoKeywordPair.second)
                        .addCustomTargeting("struktura", MobileServicesChecker.isHms() ? "hms" : "gms")
                        .build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // With no listener when the ad arrives, the ad is dropped unshown, so
                        // setListener must be called before the load finishes.
                        if (listener == null) {
                            return;
                        }
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Checked again because release() may run while the ad is on
                                // screen.
                                if (listener != null) {
                                    listener.onAdClosed();
                                }
                            }
                        });
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load only reports onAdFailed; nothing here retries it.
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }
                });
    }

    public void release() {
        listener = null;
        if (interstitialAd != null) {
            // Detaching the callback keeps the shown ad from calling back into this helper after
            // release.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }
}
