/*
 * Shows a single banner from its own layout together with a close button. The banner request
 * carries the keyword pair from RodoAppConnector, plus "struktura" set to "hms" only when isHms()
 * is true. The activity finishes itself when the user taps close or when the ad reports a load
 * failure.
 */
package pl.zenteno.android.fitman.activities

import android.os.Bundle
import android.util.Pair
import android.widget.Button
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import pl.obsalix.rodo.RodoAppConnector
import pl.zenteno.android.fitwoman.R
import services.MobileServicesChecker

class RectangleAdActivity : BaseActivity() {

    private val rodoKeywordPair: Pair<String, String> by lazy { RodoAppConnector.getDFPKeyword() }
    private val publisherAdRequestBuilder by lazy {
        AdManagerAdRequest.Builder()
            .addCustomTargeting(rodoKeywordPair.first, rodoKeywordPair.second)
            .apply {
                if (MobileServicesChecker.isHms()) addCustomTargeting("struktura", "hms")
            }
    }
    private var adView: AdManagerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rectangle_ad)

        adView = findViewById(R.id.publisherAdView)
        val adRequest = publisherAdRequestBuilder.build()
        adView?.loadAd(adRequest)

        adView?.adListener = object : AdListener() {
            // A failed load closes the screen instead of leaving an empty ad slot.
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                finish()
            }
        }

        findViewById<Button>(R.id.btnCloseAd).setOnClickListener { finish() }
    }

    /**
     * The banner is destroyed and paused before the superclass call and resumed after it, so it
     * follows the activity's state.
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
}
