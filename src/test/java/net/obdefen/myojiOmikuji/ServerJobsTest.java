package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Before
    public void serverIsUp() throws InterruptedException {
        Host.waitForServer();
    }

    static LotteryAccessRankingActivity ranking() throws Exception {
        // The draws' access counts are sent from the pool.
        Host.waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        LotteryAccessRankingActivity activity = Robolectric.buildActivity(LotteryAccessRankingActivity.class).setup().get();
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    static List<String> surnames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            assertEquals((i + 1) + "位", row.get("rank"));
            names.add((String) row.get(list.getId() == R.id.list_men ? "myojiKanjiMen" : "myojiKanjiWomen"));
        }
        return names;
    }

    static void drawTimes(String myojiKanji, String sex, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            LotteryActivityTest.draw(myojiKanji, sex);
        }
    }

    @Test
    public void onlyTheFirstFortuneOfADrawIsCounted() throws Exception {
        for (int i = 0; i < 2; i++) {
            LotteryActivity activity = LotteryActivityTest.draw("丸山", "1");
            for (String next : new String[] {"中吉", "吉", "末吉"}) {
                activity.findViewById(R.id.lotteryNextButton).performClick();
                Host.waitUntil(() -> LotteryActivityTest.text(activity, R.id.kikkyoText).equals(next));
            }
        }
        drawTimes("丸岡", "1", 3);
        List<String> women = surnames(ranking().listViewWomen);
        assertTrue(women.indexOf("丸岡") < women.indexOf("丸山"));
        assertTrue(women.indexOf("丸岡") >= 0);
    }

    @Test
    public void rankingListsEachSexMostDrawnFirstAndATapDrawsForIt() throws Exception {
        drawTimes("甲斐", "0", 4);
        drawTimes("乙部", "0", 3);
        drawTimes("丙野", "1", 4);
        drawTimes("丁田", "1", 3);
        LotteryAccessRankingActivity activity = ranking();

        ListView[] lists = {activity.listViewMen, activity.listViewWomen};
        String[][] expected = {{"甲斐", "乙部"}, {"丙野", "丁田"}};
        for (int sex = 0; sex < 2; sex++) {
            List<String> names = surnames(lists[sex]);
            int first = names.indexOf(expected[sex][0]);
            assertTrue(first >= 0 && first < names.indexOf(expected[sex][1]));

            View row = lists[sex].getAdapter().getView(first, null, lists[sex]);
            lists[sex].performItemClick(row, first, first);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(LotteryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[sex][0], intent.getStringExtra("myojiKanji"));
            assertEquals(String.valueOf(sex), intent.getStringExtra("sex"));

            View blank = activity.getLayoutInflater().inflate(R.layout.lottery_access_list, lists[sex], false);
            lists[sex].performItemClick(blank, 0, 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void unreadableRankingLeavesTheListsEmpty() throws Exception {
        LotteryAccessRankingActivity activity = ranking();
        assertTrue(activity.parseJSON("<html>error</html>").isEmpty());
        assertEquals(1, activity.parseJSON("{\"list\":[{\"RANK\":\"1\",\"MYOJIKANJIMEN\":\"佐藤\",\"MYOJIKANJIWOMEN\":\"\"},{\"RANK\":\"2\"}]}").size());

        // A failed fetch (null) or the server's "fail" answer: the lists stay empty, the dialog closes.
        for (String answer : new String[] {null, "fail"}) {
            FailedFetch.answer = answer;
            activity = Robolectric.buildActivity(FailedFetch.class).setup().get();
            Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(activity.listViewMen.getAdapter());
            assertNull(activity.listViewWomen.getAdapter());
        }
    }

    @Test
    public void rankingRecreatedWhileFetchingClosesItsDialogAndFetchesAgain() throws Exception {
        FailedFetch.answer = "{\"list\":[{\"RANK\":\"1\",\"MYOJIKANJIMEN\":\"佐藤\",\"MYOJIKANJIWOMEN\":\"鈴木\"}]}";
        FailedFetch.release = new CountDownLatch(1);
        ActivityController<FailedFetch> controller = Robolectric.buildActivity(FailedFetch.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        controller.recreate();
        assertFalse(dialog.isShowing());
        FailedFetch.release.countDown();
        Host.waitUntil(() -> controller.get().listViewWomen.getAdapter() != null);
        assertEquals(List.of("鈴木"), surnames(controller.get().listViewWomen));
    }

    /** The ranking screen with a fetch that answers as set, once released. */
    public static class FailedFetch extends LotteryAccessRankingActivity {
        static String answer;
        static CountDownLatch release = new CountDownLatch(0);

        @Override
        public String doGet() {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return answer;
        }
    }

    static int tempRows() {
        SqliteData data = SqliteData.getInstance(RuntimeEnvironment.getApplication(), null);
        try (Cursor cursor = data.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM BUTTONLINKACCESSTEMP WHERE BUTTONNAME = ?", new String[] {"テスト"})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Taps a button link and waits for its task, background and main thread parts. */
    static void buttonLinkClick(LotteryActivity activity) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        assertFalse(activity.buttonLinkClick("テスト"));
        Host.waitUntil(() -> pool.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonLinkIsCountedOnlineAndKeptLocallyOffline() throws Exception {
        LotteryActivity activity = LotteryActivityTest.draw("佐藤", "0");
        int rows = tempRows();
        assertEquals("success", activity.buttonLinkAccessUpdate("テスト", "2026-12-17"));
        buttonLinkClick(activity);
        assertEquals(rows, tempRows());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        buttonLinkClick(activity);
        assertEquals(rows + 1, tempRows());
    }
}
