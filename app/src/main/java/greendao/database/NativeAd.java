/*
 * Holds one ad row with image and click addresses plus an optional start and end time, filled and
 * read by NativeAdDao.
 */
package greendao.database;

/**
 * Entity mapped to table "NATIVE_AD". The native ad shown as a logo in the drawer header, with the time it may be shown.
 */
public class NativeAd {

    private Long id;
    private String imageURL;
    private String clickURL;
    /**
     * Null means no start time is stored; NativeAdDao keeps the value as epoch milliseconds.
     */
    private java.util.Date dateStart;
    private java.util.Date dateEnd;

    public NativeAd() {
    }

    /**
     * Stores the given Date objects as they are, without copying.
     */
    public NativeAd(Long id, String imageURL, String clickURL, java.util.Date dateStart, java.util.Date dateEnd) {
        this.id = id;
        this.imageURL = imageURL;
        this.clickURL = clickURL;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    /**
     * Returns the held Date itself rather than a copy, so changing the returned object changes
     * this entity's value.
     */
    public java.util.Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(java.util.Date dateStart) {
        this.dateStart = dateStart;
    }

    public java.util.Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(java.util.Date dateEnd) {
        this.dateEnd = dateEnd;
    }
}
