/*
 * Carries one native ad's fields from AdRequester to its EventBus subscribers and into the stored
 * NativeAd row; every field is final and set only by the constructor.
 */
package ads;

import java.util.Date;

/**
 * One native ad as the ad service served it: the logo image, its link and the time it may be
 * shown. A date missing from the ad is null.
 */
public class AdResponse {

    private final String imageURL;
    private final String clickURL;
    private final Date dateStart;
    private final Date dateEnd;

    /**
     * Values are kept exactly as given, nulls included, with no checks.
     */
    public AdResponse(String imageURL, String clickURL, Date dateStart, Date dateEnd) {
        this.imageURL = imageURL;
        this.clickURL = clickURL;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }
}
