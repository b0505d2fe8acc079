/*
 * Builds an Ad Manager request carrying the RODO keyword pair and loads the custom native format
 * through AdLoader. Each served ad becomes an AdResponse and is added to one list that both
 * callbacks share. The ad is then written to the database, and the whole list is posted again, so
 * subscribers always receive the same growing list instance. On a load failure the list is posted
 * as it stands, which is empty unless an ad arrived first.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;

import app.common.FitLog;
import app.db.DatabaseHelper;
import greendao.database.NativeAd;
import greendao.database.NativeAdDao;
import pl.obsalix.rodo.RodoAppConnector;
import pl.zenteno.android.fitwoman.R;

/**
 * Asks the ad service for the native ad shown as the drawer header's logo, stores it as the one
 * NativeAd row (read back by NativeAdLoader, also offline) and then posts the served ads on
 * EventBus; a failed request posts an empty list.
 */
public class AdRequester {

    public static final String TAG = FitLog.buildTag("AdRequester");

    private final Activity activity;

    public AdRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestAds() {
        Pair<String, String> rodoKeywordPair = RodoAppConnector.INSTANCE.getDFPKeyword();
        AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                .addCustomTargeting(rodoKeywordPair.first, rodoKeywordPair.second)
                .build();

        final ArrayList<AdResponse> adResponses = new ArrayList<>();

        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.dfp_native_unit_id))
                .forCustomFormatAd(activity.getString(R.string.dfp_native_format_id), ad -> {
                    // Missing text assets give null URLs and null dates rather than failing.
                    AdResponse adResponse = new AdResponse(text(ad, "imageURL"), text(ad, "clickURL"),
                            date(ad, "dateStart"), date(ad, "dateEnd"));
                    adResponses.add(adResponse);
                    // Saved before posting, so a subscriber that reads the NativeAd table already
                    // finds this ad.
                    saveNativeAd(adResponse);
                    EventBus.getDefault().post(adResponses);
                }, null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        FitLog.logDebug(TAG, "native ad failed: " + error.getMessage());
                        // No fill means no campaign any more, so the stored ad goes; after other
                        // errors (e.g. offline) it stays and is shown by its dates.
                        if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            nativeAdDao().deleteAll();
                        }
                        EventBus.getDefault().post(adResponses);
                    }
                })
                .build();
        adLoader.loadAd(request);
    }

    private void saveNativeAd(AdResponse adResponse) {
        NativeAdDao nativeAdDao = nativeAdDao();
        // Clearing first keeps the table at one row: each served ad replaces the previous one.
        nativeAdDao.deleteAll();
        nativeAdDao.insert(new NativeAd(null, adResponse.getImageURL(), adResponse.getClickURL(),
                adResponse.getDateStart(), adResponse.getDateEnd()));
    }

    private NativeAdDao nativeAdDao() {
        return DatabaseHelper.getInstance(activity.getApplicationContext()).getDaoSession().getNativeAdDao();
    }

    private static String text(NativeCustomFormatAd ad, String assetName) {
        CharSequence text = ad.getText(assetName);
        // getText gives null for an absent asset, and that null is passed on instead of becoming
        // the text "null".
        return text == null ? null : text.toString();
    }

    /** The ad's dates are ISO text, e.g. 2024-05-01T00:00:00; missing gives null. */
    private static Date date(NativeCustomFormatAd ad, String assetName) {
        String text = text(ad, assetName);
        // Null or empty text skips parsing. Any other text that is not ISO makes DateTime.parse
        // throw, and nothing here catches it. Text without an offset is read in the default time
        // zone.
        return TextUtils.isEmpty(text) ? null : DateTime.parse(text).toDate();
    }
}
