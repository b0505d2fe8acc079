/*
 * Loads every stored native ad through DatabaseHelper, using the application context, on the
 * calling thread. It returns the first row the DAO gives back, or null when the table is empty.
 */
package data;

import android.content.Context;

import java.util.List;

import app.db.DatabaseHelper;
import greendao.database.NativeAd;

/**
 * Reads the native ad that AdRequester stored last.
 */
public class NativeAdLoader {

    private final Context context;

    public NativeAdLoader(Context context) {
        this.context = context;
    }

    /** The stored ad, or null when there is none. */
    public NativeAd getNativeAd() {
        List<NativeAd> nativeAds = DatabaseHelper.getInstance(context.getApplicationContext())
                .getDaoSession().getNativeAdDao().loadAll();
        return nativeAds.isEmpty() ? null : nativeAds.get(0);
    }
}
