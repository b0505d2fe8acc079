/*
 * Carries one push message read from JSON. Each field is exposed through a getter, and no setters
 * are declared. Every field is a boxed type or a String, so a value absent from the message stays
 * null rather than turning into 0 or an empty string. The fields form three groups: the
 * notification with its tap targets, the two big-picture buttons, and the home-screen shortcut.
 */
package app.model;

/**
 * One push message as the push service sends it (JSON, read by JsonMapper). kind tells a
 * notification from a home-screen shortcut; every other field may be missing (null).
 * Action and shortcut types: 0 = web, 1 = market, 2 = sms, 3 = call.
 */
public class NotificationData {

    /**
     * Compare getKind() with these two values. The class itself does not check kind, so a message
     * whose kind matches neither still loads.
     */
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_SHORTCUT = "shortcut";

    private String kind;

    private Integer campaignId;
    private Integer category;
    private Integer type;
    private Integer browserType;
    private String title;
    private String message;
    private String iconUrl;

    private String webUrl;
    private String marketName;
    private String smsNumber;
    private String smsBody;
    private String callNumber;

    /**
     * Each button carries its own label, a single parameter and an action type from the same four
     * kinds. The message-level targets, by contrast, have one field per kind of action.
     */
    private String bigPictureButton1Label;
    private String bigPictureButton1Param;
    private Integer bigPictureButton1ActionType;
    private String bigPictureButton2Label;
    private String bigPictureButton2Param;
    private Integer bigPictureButton2ActionType;

    /**
     * The shortcut has its own copy of each target field, chosen by shortcutType. A shortcut's web
     * address is therefore read from shortcutWebUrl, not from webUrl.
     */
    private Integer shortcutType;
    private String shortcutTitle;
    private String shortcutImage;
    private String shortcutWebUrl;
    private String shortcutMarketName;
    private String shortcutSmsNumber;
    private String shortcutSmsBody;
    private String shortcutCallNumber;

    public String getKind() {
        return kind;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public Integer getCategory() {
        return category;
    }

    public Integer getType() {
        return type;
    }

    public Integer getBrowserType() {
        return browserType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getBigPictureButton1Label() {
        return bigPictureButton1Label;
    }

    public String getBigPictureButton1Param() {
        return bigPictureButton1Param;
    }

    /**
     * This is null when the message gives the button no action type. Unboxing that null into an
     * int throws NullPointerException, so check it first; the same holds for every Integer getter
     * here.
     */
    public Integer getBigPictureButton1ActionType() {
        return bigPictureButton1ActionType;
    }

    public String getBigPictureButton2Label() {
        return bigPictureButton2Label;
    }

    public String getBigPictureButton2Param() {
        return bigPictureButton2Param;
    }

    public Integer getBigPictureButton2ActionType() {
        return bigPictureButton2ActionType;
    }

    public Integer getShortcutType() {
        return shortcutType;
    }

    public String getShortcutTitle() {
        return shortcutTitle;
    }

    public String getShortcutImage() {
        return shortcutImage;
    }

    public String getShortcutWebUrl() {
        return shortcutWebUrl;
    }

    public String getShortcutMarketName() {
        return shortcutMarketName;
    }

    public String getShortcutSmsNumber() {
        return shortcutSmsNumber;
    }

    public String getShortcutSmsBody() {
        return shortcutSmsBody;
    }

    public String getShortcutCallNumber() {
        return shortcutCallNumber;
    }
}
