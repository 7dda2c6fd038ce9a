/*
 * Exercises the push message service directly under Robolectric. One test hands it a new token and
 * checks that, once the app server is reachable, the token is saved as oldregId and the unRegCheck
 * flag is cleared. The other test feeds it a data message and checks that exactly one notification
 * is posted on channelId. That notification must have the app name as title, the message as text,
 * and a tap that opens the top screen.
 */
package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    @Test
    public void newTokenIsSentToTheServerThenStored() throws Exception {
        // Blocks until the server accepts connections, because onNewToken sends the token before
        // storing it.
        Host.waitForServer();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        SharedPreferences prefs = service.getSharedPreferences(service.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // Seeded with "1" so that clearing it to an empty string can be observed.
        prefs.edit().putString("unRegCheck", "1").commit();

        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("oldregId", null));
        assertEquals("", prefs.getString("unRegCheck", null));
    }

    @Test
    public void messageBecomesANotificationThatOpensTheTopScreen() {
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // The message value in the data map is what the notification shows as its text.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "今日の幸運な名字が出ました")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created by the service itself; none is set up here.
        assertNotNull(manager.getNotificationChannel("channelId"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("channelId", notification.getChannelId());
        assertEquals("名字おみくじ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今日の幸運な名字が出ました", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MyojiOmikujiActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
