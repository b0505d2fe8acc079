/*
 * STAND-IN: the ad server that Google Mobile Ads (Ad Manager) asks for banners, interstitials and
 * native custom-format ads. Neither the SDK nor the server can be had here, so the SDK stand-ins in
 * com.google.android.gms.ads.* put each request to this class, in the app's process, and deliver
 * its answer on the main thread.
 *
 * It answers as an ad server would, from what the app asks: no ad unit id -> invalid request; no
 * network -> network error; a unit switched to no fill -> no fill; otherwise the creative of the
 * asked format (a native ad unit gets the campaign booked on it, or the house campaign that runs
 * from today for 30 days). A shown interstitial stays up until closeInterstitial() is called, as a
 * user closing it would. setNoFill, book, closeInterstitial, received and reset are for tests.
 */
package stubs.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pl.zenteno.android.fitwoman.R;

public final class StandInAdService {

    public static final String TAG = "StandInAdService";

    public static final String FORMAT_BANNER = "banner";
    public static final String FORMAT_INTERSTITIAL = "interstitial";

    /** How the house campaign's dates are written in its native creative. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** One request as the service got it. */
    public static final class Received {
        public final String format;
        public final Bundle customTargeting;

        Received(String format, Bundle customTargeting) {
            this.format = format;
            this.customTargeting = customTargeting;
        }
    }

    /** Either an error or the served creative's fields. */
    public static final class Answer {
        public final LoadAdError error;
        public final Map<String, String> creative;

        Answer(LoadAdError error, Map<String, String> creative) {
            this.error = error;
            this.creative = creative;
        }
    }

    private static final List<Received> received = new ArrayList<>();
    private static final Set<String> noFillUnits = new HashSet<>();
    private static final Map<String, Map<String, String>> booked = new HashMap<>();
    /** Closes the interstitial on screen (tells its FullScreenContentCallback); null when none is shown. */
    private static Runnable shownInterstitial;

    private StandInAdService() {
    }

    /** Answers one request; format is FORMAT_BANNER, FORMAT_INTERSTITIAL or a native custom format id. */
    public static synchronized Answer serve(Context context, String adUnitId, String format, AdRequest request) {
        Bundle targeting = request.getCustomTargeting();
        LoadAdError error = null;
        Map<String, String> creative = null;
        if (adUnitId == null || adUnitId.isEmpty()) {
            error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id not set");
        } else if (!online(context)) {
            error = new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "No network");
        } else if (noFillUnits.contains(adUnitId)) {
            error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill");
        } else if (FORMAT_BANNER.equals(format) || FORMAT_INTERSTITIAL.equals(format)) {
            creative = new HashMap<>();
            creative.put("text", "Reklama");
        } else {
            creative = booked.containsKey(adUnitId) ? booked.get(adUnitId) : houseCampaign(context);
        }
        received.add(new Received(format, targeting));
        Log.i(TAG, adUnitId + " " + format + " " + targeting + " -> " + (error == null ? creative : error.getMessage()));
        return new Answer(error, creative);
    }

    public static synchronized void interstitialShown(Runnable close) {
        shownInterstitial = close;
    }

    // --- for tests ---

    /** The unit has no campaign left: its requests get no fill until reset(). */
    public static synchronized void setNoFill(String adUnitId) {
        noFillUnits.add(adUnitId);
    }

    /** Books a native campaign (the creative's fields) on an ad unit, in place of the house one. */
    public static synchronized void book(String adUnitId, Map<String, String> creative) {
        booked.put(adUnitId, creative);
    }

    /** Closes the interstitial on screen, as the user would; returns false when none is shown. */
    public static boolean closeInterstitial() {
        final Runnable close;
        synchronized (StandInAdService.class) {
            close = shownInterstitial;
            shownInterstitial = null;
        }
        if (close == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(close);
        return true;
    }

    public static synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void reset() {
        received.clear();
        noFillUnits.clear();
        booked.clear();
        shownInterstitial = null;
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static Map<String, String> houseCampaign(Context context) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 30);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Map<String, String> creative = new HashMap<>();
        // The house campaign lives on this machine's stand-in server, as the other services do.
        String base = context.getString(R.string.service_base_url);
        creative.put("imageURL", base + "reklama/logo.png");
        creative.put("clickURL", base + "reklama/");
        creative.put("dateStart", format.format(start.getTime()));
        creative.put("dateEnd", format.format(end.getTime()));
        return creative;
    }
}
