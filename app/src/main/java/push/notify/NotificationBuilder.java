/*
 * Turns a NotificationData push payload into a posted Android notification, on a background
 * AsyncTask that the constructor starts. makeNotification reads the payload and maps its category
 * to one of three layouts: plain, big text or big picture. The matching builder method assembles
 * it with a downloaded large icon, and for big pictures also a downloaded image and up to two
 * action buttons; the result is then posted under the campaign id. createMainIntent and
 * createButtonIntent wrap tap targets that open SmartNotificationActionActivity with an action and
 * extras chosen by a type code. Both read the campaignId and browserType fields, which
 * makeNotification fills before calling them.
 */
package push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.NotificationData;
import util.Logger;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

public class NotificationBuilder {

    // icon of the big picture action buttons
    public int smallIcon = android.R.drawable.ic_media_play;

    public Context context;

    public NotificationData response;

    /**
     * Campaign id from the payload. It is the NotificationManager id, so a second push for the
     * same campaign replaces the first, and it goes into every tap intent's extras. It stays 0
     * until makeNotification runs.
     */
    public int campaignId;
    /**
     * Browser type from the payload; only createMainIntent's web branch copies it into an intent.
     * It is 0 when the payload has none.
     */
    public int browserType;



    /**
     * Stores the context and payload, then starts NotifyTask at once, so constructing the object
     * is what posts the notification. The work runs on AsyncTask's background thread because the
     * builders download images over the network.
     */
    public NotificationBuilder(Context context, NotificationData response) {
Logger.log("SmartNotification->","SmartNotification");
        this.context = context;
        this.response = response;
        campaignId = 0;
        browserType = 0;

        new NotifyTask().execute();
    }

    /**
     * Fire-and-forget entry point: the instance is not kept, and its work lives in the task the
     * constructor started.
     */
    public static void launch(Context context, NotificationData response) {
        new NotificationBuilder(context, response);
    }



    /**
     * Reads the payload, replacing null fields with defaults, then builds the layout chosen by
     * category and posts it. It returns without posting when the notification service is
     * unavailable, or when no notification was built: category 0, or a big picture whose image
     * failed to download.
     */
    public final void makeNotification(Context context, NotificationData pushResponse) {
        int iconBigID;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager == null) {

            Logger.error("SmartNotification->","makeNotification notificationManager == null, return");
            return;
        }

        // Must run before any builder, because on Android O and later every builder binds to
        // news_channel_id, which ensureChannel creates.
        ensureChannel(notificationManager);

        Logger.log("SmartNotification->","makeNotification pushResponse: "+pushResponse.toString());

        String pushTitle = pushResponse.getTitle() != null ? pushResponse.getTitle() : "";
        String pushMessage = pushResponse.getMessage() != null ? pushResponse.getMessage() : "";
        // Kept in the field rather than a local because createMainIntent reads it for web intents.
        browserType = (pushResponse.getBrowserType() != null ? pushResponse.getBrowserType() :  0);

        int type = (pushResponse.getType() != null ? pushResponse.getType() : 0);
        int category = (pushResponse.getCategory() != null ? pushResponse.getCategory() : 0);
        // category 0 shows nothing; otherwise 1 = simple, 2 = big text, 3 = big picture
        int specialType = 0;
        // Categories 1 and 3 give specialType 1, 4 and 5 give 2, and 6 and 7 give 3; any other
        // nonzero value falls back to 1. For example, category 5 yields 2 (big text) and category
        // 9 yields 1 (plain).
        if(category != 0) {
            switch (category) {
                case 1:
                case 3:
                    specialType = 1;
                    break;
                case 4:
                case 5:
                    specialType = 2;
                    break;
                case 6:
                case 7:
                    specialType = 3;
                    break;
                default:
                    specialType = 1;
                    break;
            }
        }

        // Assigned before any createMainIntent or createButtonIntent call below, since both put
        // campaignId into their extras.
        campaignId = (pushResponse.getCampaignId() != null ? pushResponse.getCampaignId() :  0);

        String pushIconUrl = pushResponse.getIconUrl() !=null ? pushResponse.getIconUrl() : "";
        Notification notification = null;

        Logger.log("SmartNotification->","makeNotification specialType="+specialType);

        switch (specialType) {
            case 2:
                 Logger.log("SmartNotification->","BIG_TEXT android 4.1+ : " + android.os.Build.VERSION.SDK_INT);

                iconBigID = android.R.drawable.star_on;


                PendingIntent bigTextPendingIntent = createMainIntent(type, pushResponse);

                // The same message fills both the collapsed text and the expanded big text.
                notification = buildBigTextNotification(pushTitle, pushMessage, pushMessage,
                        bigTextPendingIntent, iconBigID, pushIconUrl);

                break;

            case 3:
                Logger.log("SmartNotification->","BIG_PICTURE android 4.1+ : " + android.os.Build.VERSION.SDK_INT);

                iconBigID = android.R.drawable.star_on;

                PendingIntent bannerPendingIntent = createMainIntent(type,pushResponse);


                // the message text doubles as the big picture URL
                String pushOverlayUrl = pushResponse.getMessage() != null ? pushResponse.getMessage() : "";

                String pushBannerButton1Label = (pushResponse.getBigPictureButton1Label() != null ? pushResponse.getBigPictureButton1Label() :  "");
                String pushBannerButton1Param = (pushResponse.getBigPictureButton1Param() != null ? pushResponse.getBigPictureButton1Param() :  "");
                // -1 marks a button with no action type. createButtonIntent then returns null for
                // it, and buildBigPictureNotification leaves that button off.
                int pushBannerButton1ActionType = (pushResponse.getBigPictureButton1ActionType() != null ? pushResponse.getBigPictureButton1ActionType() :  -1);

                String pushBannerButton2Label = (pushResponse.getBigPictureButton2Label() != null ? pushResponse.getBigPictureButton2Label() :  "");
                String pushBannerButton2Param = (pushResponse.getBigPictureButton2Param() != null ? pushResponse.getBigPictureButton2Param() :  "");
                int pushBannerButton2ActionType = (pushResponse.getBigPictureButton2ActionType() != null ? pushResponse.getBigPictureButton2ActionType() :  -1);

                // Returns null when the big picture cannot be downloaded; notification then stays
                // null and nothing is posted.
                notification = buildBigPictureNotification(pushTitle, pushMessage, pushOverlayUrl,
                        pushBannerButton1Label, pushBannerButton1ActionType, pushBannerButton2Label, pushBannerButton2ActionType,
                        bannerPendingIntent, createButtonIntent(pushBannerButton1ActionType, pushBannerButton1Param,"B1"),
                        createButtonIntent(pushBannerButton2ActionType,pushBannerButton2Param,"B2"),
                        iconBigID, pushIconUrl);

                String status;

                // Only builds a log line; the status string has no effect on what is posted.
                if (notification != null)
                    try {
                        status = "nie jest null; notification text= " + notification.tickerText;
                    } catch (Exception e) {
                        status = "nie jest null; notification text= null";
                    }
                else
                    status = "jest null";

                Logger.log("SmartNotification->","makeNotification Big Text " + status);

                break;

            case 1:
                iconBigID = android.R.drawable.star_on;

                PendingIntent resultPendingIntent = createMainIntent(type, pushResponse);

                notification = buildSimpleNotification(pushTitle, pushMessage, resultPendingIntent, iconBigID, pushIconUrl);

                break;
        }

        if(notification != null) {

            // Applied after build to every layout: a green LED on for 1000 ms, then off for 14000
            // ms. From Android O on, lights, sound and vibration come from the notification
            // channel rather than these fields.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_ALL;

            notification.ledARGB = Color.GREEN;
            notification.ledOnMS =  1000;
            notification.ledOffMS = 14000;

            notification.flags |= Notification.FLAG_AUTO_CANCEL;




            try {
                // Using campaignId as the id means a later push with the same campaign replaces
                // the visible notification instead of adding a second. Exceptions from notify are
                // logged and go no further.
                notificationManager.notify(campaignId, notification);
            } catch(Exception e) {
                Logger.error("SmartNotification->","nofify error: "+e.toString());
            }


        }
    }

    /**
     * Creates the high-importance news_channel_id channel once, on Android O and later; below O
     * channels do not exist, so it returns at once.
     */
    public void ensureChannel(NotificationManager notificationManager) {


        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.O)
        {
            return;
        }


        final String channelId = "news_channel_id";

        // getNotificationChannel returns null until the channel exists, so the settings below
        // apply only on first creation. The system keeps a channel's importance, lights and
        // vibration as first created, so editing these lines leaves an already installed channel
        // unchanged.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, "News", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);


            notificationManager.createNotificationChannel(channel);
            Logger.log("SmartNotification->","createChannel: " + channelId);
        }
        else
            Logger.log("SmartNotification->","createChannel: Existing channel reused");
    }

    /**
     * Builds the plain layout: title, text, small icon and tap intent, plus a large icon when
     * iconUrl downloads. A failed download only omits the large icon. It does network I/O, so it
     * belongs on the background task.
     */
    public final Notification buildSimpleNotification(String pushTitle, String pushMessage, PendingIntent bannerPendingIntent, int iconId, String iconUrl) {
        Notification notification;
        int version = Build.VERSION.SDK_INT;
        Logger.log("SmartNotification->","android >= 3.0 : " + version);

        Notification.Builder builder;

        // The channel id here must match the one ensureChannel creates; the one-argument
        // constructor serves devices below O.
        if( version >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(context, "news_channel_id");
        else
           builder = new Notification.Builder(context);

        builder.setContentTitle(pushTitle);

        builder.setContentTitle(pushTitle)
                .setContentText(pushMessage).setSmallIcon(iconId)
                .setAutoCancel(true);

        builder.setContentIntent(bannerPendingIntent);

        Bitmap bigIconBitmap = this.downloadBitmap(iconUrl);
        if(bigIconBitmap!=null)
            builder.setLargeIcon(bigIconBitmap);

        notification = builder.build();

        return notification;
    }

    /**
     * Builds the expanded-image layout. The collapsed view shows the title and message, and the
     * expanded view shows the image fetched from imageUrl. It returns null when that image fails
     * to download, so the caller posts nothing.
     */
    public final Notification buildBigPictureNotification(String pushTitle, String pushMessage, String imageUrl,
                                String button1Label, int pushButton1Type, String button2Label, int pushButton2Type,
                                PendingIntent intentPending, PendingIntent intentPending1, PendingIntent intentPending2,
                                                     int iconId, String iconUrl ) {
        Notification notification = null;
        int version;

        Notification.Builder bigBuilder;
        Notification.BigPictureStyle bigPictureStyle;


        version = Build.VERSION.SDK_INT;


        if( version >= Build.VERSION_CODES.O)
            bigBuilder = new Notification.Builder(context, "news_channel_id");
        else
            bigBuilder = new Notification.Builder(context);

        bigBuilder.setContentTitle(pushTitle)
                .setContentTitle(pushTitle)
                .setContentText(pushMessage).setSmallIcon(iconId)
                .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);




        // Both checks are needed because a valid type with unusable data still yields a null
        // intent. An example is SMS data without exactly one separator.
        if ( (pushButton1Type != -1) && (intentPending1 != null) ) {
            bigBuilder.addAction(smallIcon, button1Label, intentPending1);
        }

        if((pushButton2Type != -1) && (intentPending2 != null)) {
            bigBuilder.addAction(smallIcon, button2Label, intentPending2);
        }

        bigBuilder.setContentIntent(intentPending);


        Bitmap bigIconBitmap = this.downloadBitmap(iconUrl);

        Logger.log("SmartNotification->","getBigPictureNotification bigIconBitmap: "+ (bigIconBitmap == null ? " jest null" : "nie jest null"));
        if(bigIconBitmap!=null)
            bigBuilder.setLargeIcon(bigIconBitmap);

        // BigPictureStyle wraps the builder, so the actions, icons and content intent set above
        // are carried into bigPictureStyle.build().
        bigPictureStyle = new Notification.BigPictureStyle(bigBuilder);

        Bitmap bigPictureBitmap = this.downloadBitmap(imageUrl);

        Logger.log("SmartNotification->","getBigPictureNotification bigPictureBitmap: "+ (bigPictureBitmap == null ? " jest null" : "nie jest null"));

        if(bigPictureBitmap != null) {
            bigPictureStyle.bigPicture(bigPictureBitmap);
            notification = bigPictureStyle.build();
        }

        return notification;
    }

    /**
     * Builds the expandable-text layout: pushBigText shows when expanded and pushMessage when
     * collapsed. Unlike the big-picture builder it always returns a notification, adding the large
     * icon only if it downloaded.
     */
    public final Notification buildBigTextNotification(String pushTitle, String pushMessage, String pushBigText, PendingIntent bannerPendingIntent, int iconId, String iconUrl) {
        Notification notification = null;
        int version;

        Notification.Builder builder;
        Notification.BigTextStyle bigTextStyle;

        version = Build.VERSION.SDK_INT;

        if( version >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(context, "news_channel_id");
        else
            builder = new Notification.Builder(context);

        builder.setContentTitle(pushTitle)
                .setContentTitle(pushTitle)
                .setContentText(pushMessage)
                .setSmallIcon(iconId)
                .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);

        Bitmap bigIconBitmap = this.downloadBitmap(iconUrl);

        if(bigIconBitmap!=null)
            builder.setLargeIcon(bigIconBitmap);

        builder.setContentIntent(bannerPendingIntent);

        bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(pushBigText);

        notification = bigTextStyle.build();
        return notification;
    }

    /**
     * Fetches and decodes an image over HTTP, blocking the calling thread. A malformed URL, a
     * network error or an HTTP error status makes getInputStream or an earlier step throw; the
     * error is logged and the method yields null. BitmapFactory also returns null for bytes it
     * cannot decode.
     */
    public final Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before finally disconnects the connection.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }

            return bitmap;

        } catch (Exception e) {
            Logger.error("SmartNotification->","getBitmapFromUrl error: " + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Builds the whole notification's tap target from the payload type. 0 opens a web URL with
     * browserType, 1 a market name, 2 an SMS draft as smsto:number plus body, and 3 a call as
     * tel:number. Any other type returns null, so the notification gets no tap target.
     */
    public final PendingIntent createMainIntent(int type, NotificationData pushResponse) {
        Bundle broadcastData = null;
        String dataSource;
        Intent broadcastIntent;


        broadcastIntent = new Intent(context, SmartNotificationActionActivity.class);
        // NEW_TASK lets an activity start from a non-activity context. CLEAR_TOP brings an
        // existing instance of the action activity forward by finishing the activities above it.
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (type) {
            case 0:

                dataSource = pushResponse.getWebUrl() != null ? pushResponse.getWebUrl() : "";
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_WEB);
                broadcastData = new Bundle();
                broadcastData.putString("notification_web_url", dataSource);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastData.putInt("browser_type", browserType);
                broadcastIntent.putExtras(broadcastData);
                break;
            case 1:
                dataSource = (pushResponse.getMarketName() != null ? pushResponse.getMarketName() :  "");
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_MARKET);
                broadcastData = new Bundle();
                broadcastData.putString("notification_market_name", dataSource);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastIntent.putExtras(broadcastData);

                break;
            case 2:
                // A missing number still gives a bare smsto: URI, so the intent is built anyway.
                dataSource = "smsto:" + (pushResponse.getSmsNumber() != null ? pushResponse.getSmsNumber() :  "");
                String dataBody = (pushResponse.getSmsBody() != null ? pushResponse.getSmsBody() :  "");

                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_SMS);
                broadcastData = new Bundle();
                broadcastData.putString("notification_smsto", dataSource);
                broadcastData.putString("sms_body", dataBody);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastIntent.putExtras(broadcastData);

                break;

            case 3:
                dataSource = "tel:" + (pushResponse.getCallNumber() != null ? pushResponse.getCallNumber() :  "");
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_CLICK2CALL);
                broadcastData = new Bundle();
                broadcastData.putString("notification_call_number", dataSource);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastIntent.putExtras(broadcastData);
                break;
            default:

        }

        // Only the default branch leaves broadcastData null.
        if(broadcastData == null)
            return null;

        // request code from the last four digits of the current time
        String now = String.valueOf(System.currentTimeMillis());
        // For example, a time ending in 0042 gives request code 42, so codes run from 0 to 9999.
        // The 200 is kept only if parsing throws.
        Integer requestCode = 200;
        try {
            requestCode = Integer.valueOf(now.substring(now.length()-4));
        } catch(Exception e) {};

        // FLAG_UPDATE_CURRENT makes a later PendingIntent with the same request code and an equal
        // intent (same action and component) overwrite the earlier one's extras. FLAG_IMMUTABLE
        // stops the receiving side from altering them.
        return  PendingIntent.getActivity(context, requestCode, broadcastIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Builds the tap target for one big-picture button from its action type and one data string,
     * tagging the extras with buttonNumber. The types match createMainIntent, but the data comes
     * already assembled. -1 or any unknown type returns null.
     */
    public final PendingIntent createButtonIntent(int actionType, String data, String buttonNumber) {
        Bundle broadcastData = null;
        String dataSource;
        Intent broadcastIntent;

        broadcastIntent = new Intent(context, SmartNotificationActionActivity.class);
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (actionType) {
            case 0:
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_WEB);
                broadcastData = new Bundle();
                broadcastData.putString("notification_web_url", data);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastData.putString("big_picture_button", buttonNumber);
                broadcastIntent.putExtras(broadcastData);
                break;

            case 1:
                dataSource = data;
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_MARKET);
                broadcastData = new Bundle();
                broadcastData.putString("notification_market_name", dataSource);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastData.putString("big_picture_button", buttonNumber);
                broadcastIntent.putExtras(broadcastData);
                break;

            case 2:
                // number and message body are joined with "#%#"
                String[] smsData = data.split("#%#");
                // Exactly two parts are required: "123#%#Hi" gives smsto:123 with body Hi. Data
                // with no separator, with a second separator, or with an empty body (split drops
                // trailing empty strings) leaves broadcastData null, and the button is left off.
                if(smsData.length == 2) {
                    dataSource = "smsto:" + smsData[0];
                    String dataBody = smsData[1];

                    broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_SMS);
                    broadcastData = new Bundle();
                    broadcastData.putString("notification_smsto", dataSource);
                    broadcastData.putString("sms_body", dataBody);
                    broadcastData.putInt("campaign_id", campaignId);
                    broadcastData.putString("big_picture_button", buttonNumber);
                    broadcastIntent.putExtras(broadcastData);
                }
                break;

            case 3:
                dataSource = "tel:" + data;
                broadcastIntent.setAction(SmartNotificationActionActivity.ACTION_NOTIFICATION_CLICK2CALL);
                broadcastData = new Bundle();
                broadcastData.putString("notification_call_number", dataSource);
                broadcastData.putInt("campaign_id", campaignId);
                broadcastData.putString("big_picture_button", buttonNumber);
                broadcastIntent.putExtras(broadcastData);
                break;
            default:

        }

        if(broadcastData == null)
            return null;

        // request code from the last four digits of the current time
        String now = String.valueOf(System.currentTimeMillis());
        Integer requestCode = 200;
        try {
            requestCode = Integer.valueOf(now.substring(now.length()-4));
        } catch(Exception e) {};
        // B1 and B2 get codes above the main intent's 0-9999, so a button built in the same
        // millisecond as the main intent or the other button keeps its own target.
        requestCode += "B1".equals(buttonNumber) ? 10000 : 20000;

        return  PendingIntent.getActivity(context, requestCode, broadcastIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Inner class, so doInBackground reads the outer context and response fields and runs
     * makeNotification on AsyncTask's background thread, keeping the image downloads off the main
     * thread.
     */
    public class NotifyTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            makeNotification(context, response);
            return null;
        }
    }

}
