/*
 * Base activity that sets up the ad services and holds one banner and at most one loaded
 * interstitial. A subclass calls initAds with the view that contains the banner. That call
 * configures SmartPush, starts InstallLauncher, loads the banner and starts an interstitial load
 * whose callback stores the ad. showInterstitialDelayed later uses up that stored ad, and the
 * lifecycle overrides pass pause, resume and destroy on to the banner.
 */
package pl.zenteno.android.fitman

import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import installtracking.InstallLauncher
import pl.obsalix.rodo.RodoAppConnector
import pl.zenteno.android.fitman.activities.BaseActivity
import pl.zenteno.android.fitwoman.R
import pl.zenteno.android.smartpush.SmartPush
import services.MobileServicesChecker

open class AdMainActivity : BaseActivity() {

    private var interstitialAd: InterstitialAd? = null

    private var adView: AdManagerAdView? = null

    /**
     * Fetched once on first use. first is the targeting key and second its value, and second alone
     * is also passed to SmartPush.
     */
    private val rodoKeywordPair: Pair<String, String> by lazy { RodoAppConnector.getDFPKeyword() }
    /**
     * A single builder is created on first access, and each build() gives a request with the same
     * targeting. "struktura" is added here only when isHms() is true, while the interstitial
     * request always sets it to "hms" or "gms".
     */
    val publisherAdRequestBuilder by lazy {
        AdManagerAdRequest.Builder()
            .addCustomTargeting(rodoKeywordPair.first, rodoKeywordPair.second)
            .apply {
                if (MobileServicesChecker.isHms()) addCustomTargeting("struktura", "hms")
            }
    }

    fun initAds(adViews: View) {
        SmartPush.getInstance(applicationContext).apply {
            setDevId(getString(R.string.smart_dev_id))
            setRodoKeyword(rodoKeywordPair.second)
        }
        InstallLauncher.launchInstall(applicationContext)

        loadBannerAd(adViews)

        // Loads only when no interstitial is held, so repeated initAds calls reuse the one already
        // loaded and not yet shown.
        if(interstitialAd == null) {
            InterstitialAd.load(this, getString(R.string.dfp_interstitial_unit_id),
                AdManagerAdRequest.Builder()
                    .addCustomTargeting(rodoKeywordPair.first, rodoKeywordPair.second)
                    .addCustomTargeting("struktura", if (MobileServicesChecker.isHms()) "hms" else "gms")
                    .build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@AdMainActivity.interstitialAd = interstitialAd
                    }

                    // Nothing is stored on failure, so the field stays null and the next initAds
                    // call tries again.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                    }
                })
        }
    }

    /**
     * adView is set only by loadBannerAd, so before initAds runs these overrides skip the banner.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    private fun loadBannerAd(view: View) {
        this.adView = view.findViewById(R.id.adViewAdmob)
        val adRequest = publisherAdRequestBuilder.build()
        this.adView?.loadAd(adRequest)
    }

    /**
     * timeDelay is in milliseconds, as postDelayed takes it, and nothing happens if no
     * interstitial has loaded yet.
     */
    fun showInterstitialDelayed(timeDelay : Long)  {
        interstitialAd?.let {
            // An interstitial is shown once: the field is cleared so the next initAds loads a new one.
            interstitialAd = null
            // The posted block captures the ad taken before the field was cleared, so after the
            // delay it still shows that ad on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                    it.show(this)
                }, timeDelay)
        }
    }
}
