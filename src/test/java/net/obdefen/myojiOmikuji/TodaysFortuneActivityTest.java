package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TodaysFortuneActivityTest {

    @Test
    public void showsTodaysThreeSurnamesAndLeadsOn() throws Exception {
        ActivityController<TodaysFortuneActivity> controller = ScreensTest.start(TodaysFortuneActivity.class);
        // Recreated, as on rotation: the surnames are shown again.
        controller.recreate();
        TodaysFortuneActivity activity = controller.get();
        Host.waitUntil(() -> LotteryActivityTest.text(activity, R.id.rank3Text).length() > 0);

        // One id a band, 1..3333, 3334..6666 and 6667..9999, fixed by the day of the year.
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_YEAR);
        int year = today.get(Calendar.YEAR);
        String[] lucky = {
                LotteryActivityTest.surnameById((day * 79 + year) % 3333 + 1),
                LotteryActivityTest.surnameById((day * 83 + year) % 3333 + 3334),
                LotteryActivityTest.surnameById((day * 89 + year) % 3333 + 6667)};
        int[] rankViews = {R.id.rank1Text, R.id.rank2Text, R.id.rank3Text};
        for (int i = 0; i < 3; i++) {
            assertEquals(lucky[i], LotteryActivityTest.text(activity, rankViews[i]));
        }
        assertEquals((today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日最も幸運な名字は…",
                LotteryActivityTest.text(activity, R.id.messageText));
        WebView sns = activity.findViewById(R.id.snsWebView);
        assertEquals("https://app-server.example/mapp/todaysFortuneSns.htm", shadowOf(sns).getLastLoadedUrl());
        assertTrue(shadowOf(sns).getWebViewClient().shouldOverrideUrlLoading(sns, "https://sns.example/today"));
        assertEquals(Uri.parse("https://sns.example/today"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("SNSクリック")));

        activity.findViewById(R.id.goToMainButton).performClick();
        assertEquals(MyojiOmikujiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Not installed: the store prompt; Yes opens the store page.
        int[][] prompts = {{R.id.rank2Text, R.string.myoji_android_not_installed}, {R.id.namaeYuraiButton, R.string.namae_Android_not_installed}};
        String[] stores = {"net.obdefen.myojiAndroid", "net.namae_yurai.namaeAndroid"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(prompts[i][0]).performClick();
            LotteryActivityTest.assertStorePrompt(activity, prompts[i][1], stores[i]);
            PackageInfo info = new PackageInfo();
            info.packageName = stores[i];
            shadowOf(activity.getPackageManager()).installPackage(info);
        }

        // Installed: each surname opens in the surname app.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(rankViews[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("net.obdefen.myojiAndroid.SearchResultActivity", started.getComponent().getClassName());
            assertEquals(lucky[i], started.getStringExtra("myojiKanji"));
        }
        activity.findViewById(R.id.namaeYuraiButton).performClick();
        assertEquals("net.namae_yurai.namaeAndroid.TopActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
