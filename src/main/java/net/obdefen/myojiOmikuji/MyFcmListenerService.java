/*
 * Handles Firebase messaging callbacks. A new push token is sent to the app's server along with
 * the app name and then saved in the app's shared preferences. Each incoming message's "message"
 * data value is shown as a notification that opens MyojiOmikujiActivity when tapped.
 */
package net.obdefen.myojiOmikuji;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getSimpleName();
    /**
     * App name sent to the server together with each token.
     */
    String appName = "myojiOmikuji";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is sent to the server on every rotation, not only the first time one is
        // issued.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Data payload of the message; sendNotification below reads its "message" key.
        Map<String, String> data = message.getData();

        Log.d(TAG, "from:" + from);
        Log.d(TAG, "data:" + data.toString());

        // 通知として表示
        sendNotification(data.get("message").toString());
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, MyojiOmikujiActivity.class);
        // CLEAR_TOP brings an existing MyojiOmikujiActivity to the top and closes any activities
        // above it, instead of stacking a new copy over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String title = getResources().getString(R.string.app_name);

        // Request code 0 with FLAG_IMMUTABLE; recent Android versions require the mutability flag
        // on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = "channelId";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.notification_transparent)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentText(message)
                        .setTicker(title + ":" + message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so calling
        // this for every message is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed ID 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(/* ID */ 0, notificationBuilder.build());
    }

    /**
     * 登録用IDをサーバーに送ります.
     */
    private void sendRegistrationToServer(String regId) {

        // サーバー側に登録IDを送信する
        String url = getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/userPushRegist.htm?";
        
        try{
        	
			// ArrayList<NameValuePair>インスタンスの生成
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
			// リストに値をセット。
			params.add(new BasicNameValuePair("regId", regId));
            params.add(new BasicNameValuePair("appName", appName));
            
        	// Logs only a marker, not the token itself.
        	Log.v("regId", "regId POST!");

            // The preferences below are updated only if this call returns; if it throws, the catch
            // prints the error and leaves them unchanged.
            new NetworkUtil().doGetHttp(url, params);

	        // 最後にPreferenceに登録IDを上書きで保存
	        SharedPreferences prefs_new = this.getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs_new.edit();

	        // Saves the token as "oldregId" and resets "unRegCheck" to an empty string; commit
	        // writes both synchronously.
	        editor.putString("oldregId", regId);
	        editor.putString("unRegCheck", "");
	        editor.commit();

        }catch (Exception e){
        	e.printStackTrace();
        }
    }

}
