/*
 * Drives LotteryActivity under Robolectric and checks each shown text against a draw recomputed
 * inside the test. baseNum and surnameOf rebuild the pick from the surname's char codes, today's
 * date, the sex and the fortune index, reading the built MYOJI.csv, so the assertions hold on any
 * day. draw starts the screen with the extras the top screen sends and runs the main looper until
 * the latest dialog is hidden. Other tests cover the next-fortune cycle, recreation, redirects for
 * unusable input, the timing of the rating request, and the buttons that open other apps or their
 * store pages.
 */
package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /**
     * Indexed by the fortune number 0 to 4. The next button's label uses index (lottery + 1) % 5,
     * so after 凶(注意) it wraps back to 大吉.
     */
    static final List<String> KIKKYO = List.of("大吉", "中吉", "吉", "末吉", "凶(注意)");
    /**
     * Indexed by baseNum % 10. Index 0, 恋愛運, is the only case where the partner's sex is the
     * opposite of the user's rather than set by parity.
     */
    static final List<String> UN = List.of("恋愛運", "仕事運", "勝負運", "成功運", "金運", "幸せ運", "売買運", "旅行運", "健康運", "遊び運");
    /**
     * Indexed by the sex extra parsed as an int: "0" is 男性 and "1" is 女性.
     */
    static final List<String> SEX = List.of("男性", "女性");

    /** Starts LotteryActivity as the top screen does and waits for the draw to be shown. */
    static LotteryActivity draw(String myojiKanji, String sex) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class)
                .putExtra("myojiKanji", myojiKanji).putExtra("sex", sex);
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        // Waits until the latest dialog is no longer showing, which this helper treats as the draw
        // being on screen. Unlike ScreensTest.start, it assumes a dialog exists, so a null one
        // would throw out of the wait.
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The draw's rule: the surname's char codes, the day, the sex and the fortune number. */
    static int baseNum(String myojiKanji, String sex, int lottery) {
        // Sums UTF-16 code units, so each kanji adds its char value. Raising one char by 1 raises
        // baseNum by exactly 1, which the loops below rely on.
        int sum = myojiKanji.chars().sum();
        Calendar cal = Calendar.getInstance();
        // The female offset of 5 is added before multiplying, so it shifts the result by 15. With
        // a char sum of 50000, day of year 100, sex "1" and lottery 2, the result is 50000 + 105 *
        // 3 + 2 minus the year, that is 50317 minus the year.
        return sum + (cal.get(Calendar.DAY_OF_YEAR) + ("1".equals(sex) ? 5 : 0)) * 3 - cal.get(Calendar.YEAR) + lottery;
    }

    /** The row of MYOJI.csv that baseNum picks, by the bands 1-50, 51-200, 201-750, 751-3000, 3001-10000. */
    static String surnameOf(int baseNum) throws Exception {
        // The bands hold 50, 150, 550, 2250 and 7000 rows, which sum to 10000, the row count
        // checked in failedLoadOfTheSurnameTableIsRetried.
        int[] starts = {1, 51, 201, 751, 3001};
        int[] sizes = {50, 150, 550, 2250, 7000};
        // baseNum % 5 picks the band and baseNum % size picks the offset inside it. For baseNum
        // 48291: 48291 % 5 = 1, so the start is 51, and 48291 % 150 = 141, so the row id is 192.
        // Java's % keeps the sign, so a negative baseNum would give a negative array index; this
        // is only used for drawn values.
        return surnameById(starts[baseNum % 5] + baseNum % sizes[baseNum % 5]);
    }

    /**
     * Filled on the first surnameById call so the CSV is read from disk only once while this class
     * stays loaded.
     */
    static List<String> myojiRows;

    /** The surname of the built MYOJI.csv's row with this _id. */
    static String surnameById(int id) throws Exception {
        if (myojiRows == null) {
            myojiRows = Files.readAllLines(Path.of("target/assets/MYOJI.csv"));
        }
        // Row id N is read from line N - 1, so the file must have no header and be in id order.
        // The second comma-separated field is taken as the surname.
        return myojiRows.get(id - 1).split(",")[1];
    }

    /** After a tap for an app that is not installed: the prompt names it, and Yes opens its store page. */
    static void assertStorePrompt(Activity activity, int title, String packageName) {
        // Reads only the newest alert dialog, so this must be called right after the tap that
        // raised the prompt.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(title), shadowOf(prompt).getTitle().toString());
        // The tap itself must only show the prompt, with no activity started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling so the store intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=" + packageName), shadowOf(activity).getNextStartedActivity().getData());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks every text of a shown draw against the rules. */
    static void assertDrawn(LotteryActivity activity, String myojiKanji, String sex, int lottery) throws Exception {
        // Every expected text below is derived from this one value and the surname it selects.
        int baseNum = baseNum(myojiKanji, sex, lottery);
        String drawn = surnameOf(baseNum);
        // 恋愛運 flips the user's sex; otherwise the parity of baseNum decides.
        String partner = baseNum % 10 == 0 ? SEX.get(1 - Integer.parseInt(sex)) : SEX.get(baseNum % 2);
        assertEquals(KIKKYO.get(lottery), text(activity, R.id.kikkyoText));
        // Only the suffix is checked because the header begins with today's date text, which would
        // tie the assertion to the run day.
        assertTrue(text(activity, R.id.headerText).endsWith("日\n" + myojiKanji + "さん(" + SEX.get(Integer.parseInt(sex)) + ")と相性の良い名字は…"));
        // unText also carries a parenthesised phrase that depends on the fortune, so only the luck
        // name and the opening bracket are fixed here.
        assertTrue(text(activity, R.id.unText).startsWith(UN.get(baseNum % 10) + "("));
        assertEquals(drawn + "さん(" + partner + ")", text(activity, R.id.myojiKanjiLotteryText));
        // The message only has to contain the drawn surname and partner; the rest of its wording
        // depends on the fortune.
        assertTrue(text(activity, R.id.messageText).contains("近くの" + drawn + "さん(" + partner + ")"));
        assertEquals(KIKKYO.get((lottery + 1) % 5) + "を見る", text(activity, R.id.lotteryNextButton));
        assertEquals(myojiKanji + "さんの詳細(名字由来netへ)", text(activity, R.id.myMyojiYuraiButton));
        assertEquals(drawn + "さんの詳細(名字由来netへ)", text(activity, R.id.myojiYuraiButton));
        // The SNS page URL carries the user's surname URL-encoded as UTF-8 and the sex code as
        // given.
        assertEquals("https://app-server.example/mapp/lotterySns.htm?myojiKanji=" + URLEncoder.encode(myojiKanji, "UTF-8") + "&sex=" + sex,
                shadowOf((WebView) activity.findViewById(R.id.snsWebView)).getLastLoadedUrl());
    }

    @Test
    public void drawShowsTodaysSurnameAndFortune() throws Exception {
        // Users of both sexes, each checked at fortune 0, the index the screen shows first.
        for (String[] user : new String[][] {{"佐藤", "0"}, {"高橋", "1"}, {"渡辺", "0"}}) {
            LotteryActivity activity = draw(user[0], user[1]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertDrawn(activity, user[0], user[1], 0);
        }
    }

    @Test
    public void romanceNamesTheOtherSexAndOtherLuckTheParity() throws Exception {
        for (String sex : new String[] {"0", "1"}) {
            String romance = "一";
            // Steps through consecutive code points from 一. Each step adds 1 to baseNum, so at
            // most ten steps reach a multiple of 10, which is 恋愛運.
            while (baseNum(romance, sex, 0) % 10 != 0) {
                romance = String.valueOf((char) (romance.charAt(0) + 1));
            }
            LotteryActivity activity = draw(romance, sex);
            assertDrawn(activity, romance, sex, 0);
            assertEquals("恋愛運(恋の予感のお相手は…)", text(activity, R.id.unText));
            // The next code point gives a baseNum ending in 1, so it is not 恋愛運. The partner then
            // follows parity, and an odd baseNum gives 女性.
            String other = String.valueOf((char) (romance.charAt(0) + 1));
            activity = draw(other, sex);
            assertDrawn(activity, other, sex, 0);
            assertTrue(text(activity, R.id.unText).endsWith("(一緒にいて運がアップするのは…)"));
        }
    }

    @Test
    public void unusableSurnameGoesBackToTheTopScreen() throws Exception {
        // An empty surname, and a Latin one whose negative baseNum is a multiple of 10.
        String latin = "A";
        // Latin letters have small char codes, so subtracting the year drives baseNum below zero.
        // Stepping from "A" reaches a negative multiple of 10 within ten steps, and the screen is
        // expected to reject it.
        while (baseNum(latin, "0", 0) % 10 != 0) {
            latin = String.valueOf((char) (latin.charAt(0) + 1));
        }
        for (String myojiKanji : new String[] {"", latin}) {
            LotteryActivity activity = draw(myojiKanji, "0");
            // The redirect to the top screen is checked together with an empty fortune text, which
            // shows that no draw was displayed.
            assertEquals(MyojiOmikujiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", text(activity, R.id.kikkyoText));
        }
        // No sex given: back to the top screen, and this screen closes.
        Intent noSex = new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class).putExtra("myojiKanji", "佐藤");
        // Uses the controller directly instead of draw so the test can check isFinishing and then
        // drive the lifecycle down itself.
        ActivityController<LotteryActivity> controller = Robolectric.buildActivity(LotteryActivity.class, noSex).setup();
        assertEquals(MyojiOmikujiActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Takes the finishing activity through pause, stop and destroy so it does not outlive this
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatedScreenShowsTheSameFortuneAgain() throws Exception {
        // ScreensTest.start passes 佐藤 and "0", the same values assertDrawn repeats below.
        ActivityController<LotteryActivity> controller = ScreensTest.start(LotteryActivity.class);
        controller.get().findViewById(R.id.lotteryNextButton).performClick();
        // One tap moves from 大吉 to 中吉, which is fortune index 1.
        Host.waitUntil(() -> text(controller.get(), R.id.kikkyoText).equals("中吉"));
        // recreate destroys the activity and builds a new instance. The second wait checks that
        // the new instance shows index 1 again instead of restarting at 大吉.
        controller.recreate();
        Host.waitUntil(() -> text(controller.get(), R.id.kikkyoText).equals("中吉"));
        assertDrawn(controller.get(), "佐藤", "0", 1);
        controller.get().findViewById(R.id.myojiYuraiButton).performClick();
        // The test installs no surname app, so the drawn surname's button must raise the store
        // prompt.
        assertStorePrompt(controller.get(), R.string.myoji_android_not_installed, "net.obdefen.myojiAndroid");
    }

    @Test
    public void failedLoadOfTheSurnameTableIsRetried() throws Exception {
        // Opens the private constructor by reflection so the test can pass its own AssetManager.
        Constructor<MyojiData> constructor = MyojiData.class.getDeclaredConstructor(Context.class, AssetManager.class);
        constructor.setAccessible(true);
        // A bare AssetManager holds none of the app's assets, so the first open is expected to
        // throw.
        MyojiData data = constructor.newInstance(RuntimeEnvironment.getApplication(), new AssetManager());
        assertThrows(RuntimeException.class, data::getReadableDatabase);
        // After the app's assets are swapped in through the field, opening again must build the
        // full table of 10000 rows. This shows that the failed first open left no empty database
        // behind.
        data.as = RuntimeEnvironment.getApplication().getAssets();
        try (Cursor cursor = data.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM MYOJIOMIKUJI", null)) {
            cursor.moveToFirst();
            assertEquals(10000, cursor.getInt(0));
        }
        // Closed so that later tests do not inherit an open database.
        data.close();
    }

    @Test
    public void nextFortuneStepsFromDaikichiToKyouAndWraps() throws Exception {
        LotteryActivity activity = draw("鈴木", "1");
        // Five taps from 大吉 visit indexes 1, 2, 3 and 4 and then wrap to 0, so both the steps and
        // the wrap are checked.
        for (int step = 1; step <= 5; step++) {
            String expected = KIKKYO.get(step % 5);
            activity.findViewById(R.id.lotteryNextButton).performClick();
            Host.waitUntil(() -> text(activity, R.id.kikkyoText).equals(expected));
            assertDrawn(activity, "鈴木", "1", step % 5);
            // Index 4, 凶(注意), switches the message opening and the parenthesised phrase to their
            // cautionary forms; only two phrases are allowed.
            if (step == 4) {
                assertTrue(text(activity, R.id.messageText).startsWith("本日一日、近くの"));
                assertTrue(text(activity, R.id.unText).matches(".*\\((本日、少し距離を置きたいのは…|一緒にいて運が少しダウンするのは…)\\)"));
            }
        }
    }

    @Test
    public void reviewIsRequestedTwoWeeksAfterTheStoredTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // Captured before the first draw, so any time stored during the draw compares as greater
        // than or equal to it.
        long before = System.currentTimeMillis();
        draw("田中", "0");
        // With no stored time (the default read is 0), a first draw only records the current time
        // and asks for nothing.
        assertTrue(prefs.getLong("evalDialogTime", 0) >= before);
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());

        // A stored time 13 days back is still inside two weeks, so no ReviewManager log may
        // appear.
        prefs.edit().putLong("evalDialogTime", before - 1000L * 60 * 60 * 24 * 13).commit();
        draw("田中", "0");
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());

        // A stored time 15 days back is past two weeks, so the request must run. Afterward the
        // stored time must be reset to at least before.
        prefs.edit().putLong("evalDialogTime", before - 1000L * 60 * 60 * 24 * 15).commit();
        draw("田中", "0");
        // Waited for because the second log entry may arrive only after the looper has run; the
        // launch call must be the second entry.
        Host.waitUntil(() -> ShadowLog.getLogsForTag("ReviewManager").size() == 2);
        assertEquals("launchReviewFlow", ShadowLog.getLogsForTag("ReviewManager").get(1).msg);
        assertTrue(prefs.getLong("evalDialogTime", 0) >= before);
    }

    @Test
    public void otherAppButtonsOpenTheAppOrOfferItsStorePage() throws Exception {
        LotteryActivity activity = draw("佐藤", "0");
        // The surname shown at fortune 0, which is the myojiKanji extra expected from
        // myojiYuraiButton.
        String drawn = surnameOf(baseNum("佐藤", "0", 0));
        // button, package, activity started when installed, its myojiKanji extra, prompt title
        Object[][] buttons = {
                {R.id.myMyojiYuraiButton, "net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity", "佐藤", R.string.myoji_android_not_installed},
                {R.id.myojiYuraiButton, "net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity", drawn, R.string.myoji_android_not_installed},
                {R.id.namaeYuraiButton, "net.namae_yurai.namaeAndroid", "net.namae_yurai.namaeAndroid.TopActivity", null, R.string.namae_Android_not_installed},
                {R.id.namaeOmikujiButton, "net.namae_yurai.namaeOmikuji", "net.namae_yurai.namaeOmikuji.NamaeOmikujiActivity", null, R.string.namae_omikuji_not_installed},
                {R.id.myojiChemistryButton, "net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity", null, R.string.myoji_chemistry_not_installed},
                {R.id.myojiSeatButton, "net.obdefen.myojiSeat", "net.obdefen.myojiSeat.TopActivity", null, R.string.myoji_seat_not_installed},
                {R.id.jinjaBukkakuButton, "net.jinja_bukkaku.jinja", "net.jinja_bukkaku.jinja.MainActivity", null, R.string.jinja_not_installed},
        };
        // First pass: no package is installed, so every button must raise the store prompt for its
        // own package.
        for (Object[] button : buttons) {
            activity.findViewById((int) button[0]).performClick();
            assertStorePrompt(activity, (int) button[4], (String) button[1]);
        }
        // Installs each package with its activity and a MAIN/LAUNCHER filter so the package
        // manager can resolve a launch intent for it.
        for (Object[] button : buttons) {
            PackageInfo info = new PackageInfo();
            info.packageName = (String) button[1];
            shadowOf(activity.getPackageManager()).installPackage(info);
            ComponentName component = new ComponentName((String) button[1], (String) button[2]);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, launcher);
        }
        // Second pass: each button now starts the installed activity. Only the two surname buttons
        // carry a myojiKanji extra, so the others are expected to return null.
        for (Object[] button : buttons) {
            activity.findViewById((int) button[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(button[2], started.getComponent().getClassName());
            assertEquals(button[3], started.getStringExtra("myojiKanji"));
        }
    }

    @Test
    public void fullNameSearchReviewAndSnsLinksOpenOutside() throws Exception {
        LotteryActivity activity = draw("伊藤", "1");
        activity.findViewById(R.id.fullNameSearchButton).performClick();
        // This page and the store link open outside the app as intents, not inside the screen.
        assertEquals(Uri.parse("https://app-site.example/main.htm#fullNameSearch"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.reviewButton).performClick();
        assertEquals(Uri.parse("market://details?id=net.obdefen.myojiOmikuji"), shadowOf(activity).getNextStartedActivity().getData());

        WebView sns = activity.findViewById(R.id.snsWebView);
        // A true result means the WebView does not load the link itself; the link goes out as an
        // ACTION_VIEW intent instead.
        assertTrue(shadowOf(sns).getWebViewClient().shouldOverrideUrlLoading(sns, "https://sns.example/share"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://sns.example/share"), link.getData());
        // Both taps are confirmed through FirebaseAnalytics log lines, matched by the event names
        // they contain.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("SNSクリック")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("同姓同名ボタン")));
    }

    @Test
    public void evalListenerOpensTheStorePageOnlyOnPositive() throws Exception {
        LotteryActivity activity = draw("小林", "0");
        // Built straight from the activity so the button handling is tested without showing a
        // dialog. The dialog argument is null, which the listener must tolerate.
        LotteryActivity.EvalListener listener = activity.new EvalListener();
        listener.onClick(null, AlertDialog.BUTTON_NEUTRAL);
        listener.onClick(null, AlertDialog.BUTTON_NEGATIVE);
        // Neither the neutral nor the negative button may start anything; only the positive button
        // opens the store page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        listener.onClick(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=net.obdefen.myojiOmikuji"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
