/*
 * Adds a home-screen shortcut described by a NotificationData payload by sending the launcher
 * INSTALL_SHORTCUT broadcast. Constructing the object, or calling launch, starts ShortcutTask,
 * which runs createShortcut on a background thread because it downloads the shortcut icon. The
 * shortcut opens SmartNotificationActionActivity with a shortcut action and extras chosen by the
 * payload's shortcut type.
 */
package push.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.NotificationData;
import util.Logger;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

public class ShortcutBuilder {

	public static final String TAG = Logger.makeTag("SmartShortcut");

	public Context context;
	
	public NotificationData response;
	
	/**
	 * Construction alone sends the shortcut request; nothing waits for or returns the result.
	 */
	public ShortcutBuilder(Context context, NotificationData response) {
		Logger.log(TAG, "constructor");
		this.context = context;
		this.response = response;
		
		new ShortcutTask().execute();
	}
	
     public class ShortcutTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			createShortcut(context, response);
			return null;
		}
    	 
     }

	/**
	 * Builds the target intent, downloads the icon and broadcasts the install request. Campaign
	 * and browser values are locals here, not fields. A type outside 0 to 3 falls to default, and
	 * the shortcut is still sent, pointing at the activity with no action or extras.
	 */
	public final void createShortcut(Context context,  NotificationData pushResponse) {
		Bitmap icon;

		
		int shortcutType = (pushResponse.getShortcutType() != null ? pushResponse.getShortcutType() : 0);

		int campaignId = (pushResponse.getCampaignId() != null ? pushResponse.getCampaignId() : 0);
		int browserType = (pushResponse.getBrowserType() != null ? pushResponse.getBrowserType() : 0);
		String pushContent;
		
        Intent intent;

        intent = new Intent(context, SmartNotificationActionActivity.class);

        // 0 = web, 1 = market, 2 = sms, 3 = call
        switch (shortcutType) {
            case 0:
                    
                String url = pushResponse.getShortcutWebUrl()!= null ? pushResponse.getShortcutWebUrl() : "";
                Logger.log(TAG, " web shortcut url = "+ url);
                intent.setAction(SmartNotificationActionActivity.ACTION_SHORTCUT_WEB);
                Bundle data = new Bundle();
                data.putString("shortcut_web_url", url);
                data.putInt("campaign_id", campaignId);
                data.putInt("browser_type", browserType);
                
                intent.putExtras(data);

                break;

            case 3:
                // A missing number still produces a bare tel: URI, and the same holds for smsto:
                // below.
                pushContent = "tel:" + (pushResponse.getShortcutCallNumber() != null ? pushResponse.getShortcutCallNumber() : "");
                intent.setAction(SmartNotificationActionActivity.ACTION_SHORTCUT_CLICK2CALL);

                data = new Bundle();
                data.putString("shortcut_call_number", pushContent);
                data.putInt("campaign_id", campaignId);

                intent.putExtras(data);

                break;

            case 2:
                String dataSource = "smsto:" + (pushResponse.getShortcutSmsNumber() != null ? pushResponse.getShortcutSmsNumber() : "");
                String dataBody = (pushResponse.getShortcutSmsBody() != null ? pushResponse.getShortcutSmsBody() :  "");
                intent.setAction(SmartNotificationActionActivity.ACTION_SHORTCUT_SMS);
                data = new Bundle();
                data.putString("shortcut_smsto", dataSource);
                data.putString("sms_body", dataBody);
                data.putInt("campaign_id", campaignId);
                intent.putExtras(data);
            break;

            case 1:
                String dataPkg = (pushResponse.getShortcutMarketName() != null ? pushResponse.getShortcutMarketName() : "");
                intent.setAction(SmartNotificationActionActivity.ACTION_SHORTCUT_MARKET);
                data = new Bundle();
                data.putString("shortcut_market_name", dataPkg);
                data.putInt("campaign_id", campaignId);
                intent.putExtras(data);
               break;

            default:
                break;
        }
		
		// Added after the switch, so the flags apply whatever the shortcut type.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String shortcutTitle = pushResponse.getShortcutTitle() != null ? pushResponse.getShortcutTitle() : "";
		
		String pushIconUrl = pushResponse.getShortcutImage() !=null ? pushResponse.getShortcutImage(): "";
		// Blocking download. On failure icon is null, and that null is put into the icon extra as
		// is.
		icon = downloadBitmap(pushIconUrl);

		Intent installIntent = new Intent();
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);
		
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		
		// Sent as a plain broadcast with no receiver named, so any component registered for this
		// action may handle it.
		installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(installIntent);
	}

	public static void launch(Context context, NotificationData response) {
		new ShortcutBuilder(context, response);
	
	}

	/**
	 * Works like NotificationBuilder's download but is static and catches only IOException. That
	 * covers MalformedURLException and HTTP error responses, which yield null. The connection is
	 * disconnected in every case.
	 */
	public static Bitmap downloadBitmap(String imageUrl) {
		URL url;
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();  
	        connection.setDoInput(true);  
	        connection.connect();  
	        try (InputStream input = connection.getInputStream()) {
	            bitmap = BitmapFactory.decodeStream(input); 
	        }
	        
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(TAG, "getBitmapFromURL exception: " + e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;  
	}


}
