/*
 * Checks the features shared by the main screens under Robolectric: the six-button action bar, the
 * options menus, the apps WebView and the adaptive banner. It also covers the help, about and
 * settings screens. start launches any screen with the surname and sex extras that LotteryActivity
 * needs, then waits until no dialog is showing, which also lets screens that never show one
 * through. Each test finds where a tap leads by taking the next started intent from the activity's
 * shadow.
 */
package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The screens that carry the action bar, the apps list and a banner. */
    static final List<Class<? extends Activity>> SCREENS = List.of(
            LotteryActivity.class, LotteryAccessRankingActivity.class, TodaysFortuneActivity.class, HowToUseActivity.class);

    static <T extends Activity> ActivityController<T> start(Class<T> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("myojiKanji", "佐藤").putExtra("sex", "0");
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // A null latest dialog also ends the wait, so screens without one return at once.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent, so each call reads the launch caused by one tap.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void actionBarButtonsShowTheirIconsAndOpenTheirScreens() throws Exception {
        // icons and targets are parallel in bar order: the i-th button must show icons[i] and
        // start targets.get(i).
        int[] icons = {R.drawable.ic_launcher, R.drawable.ic_menu_access, R.drawable.ic_menu_fortune,
                R.drawable.ic_menu_help, R.drawable.ic_menu_info_details, R.drawable.ic_menu_settings};
        List<Class<? extends Activity>> targets = List.of(MyojiOmikujiActivity.class, LotteryAccessRankingActivity.class,
                TodaysFortuneActivity.class, HowToUseActivity.class, AboutActivity.class, PreferenceActivity.class);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = start(screen).get();
            ViewGroup bar = activity.findViewById(R.id.actionbar);
            assertEquals(6, bar.getChildCount());
            for (int i = 0; i < 6; i++) {
                ImageButton button = (ImageButton) bar.getChildAt(i);
                // Compares the resource id the drawable was created from, so a wrong icon fails
                // even when the button works.
                assertEquals(icons[i], shadowOf(button.getDrawable()).getCreatedFromResId());
                button.performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(targets.get(i).getName(), intent.getComponent().getClassName());
                // From the help screen each target is also launched through start, so every bar
                // destination is shown to open under the same extras.
                if (screen == HowToUseActivity.class) {
                    // each screen opens from the bar
                    start(targets.get(i)).get();
                }
            }
        }
    }

    @Test
    public void optionsMenusHoldTheirHandlersItemsAndOpenThem() throws Exception {
        Object[][] menus = {
                {LotteryActivity.class, List.of(R.id.menu_todaysfortune, R.id.menu_howtouse, R.id.menu_info),
                        List.of(TodaysFortuneActivity.class, HowToUseActivity.class, AboutActivity.class)},
                {HowToUseActivity.class, List.of(R.id.menu_howtouse, R.id.menu_info), List.of(HowToUseActivity.class, AboutActivity.class)},
                {TodaysFortuneActivity.class, List.of(R.id.menu_howtouse, R.id.menu_info), List.of(HowToUseActivity.class, AboutActivity.class)},
        };
        for (Object[] screen : menus) {
            @SuppressWarnings("unchecked")
            Activity activity = start((Class<? extends Activity>) screen[0]).get();
            // A RoboMenu lets onCreateOptionsMenu be called directly, without the framework's
            // menu.
            Menu menu = new RoboMenu(activity);
            assertTrue(activity.onCreateOptionsMenu(menu));
            List<?> ids = (List<?>) screen[1];
            // Item count and order must match exactly. LotteryActivity puts today's fortune ahead
            // of the two items the other screens share.
            assertEquals(ids.size(), menu.size());
            for (int i = 0; i < menu.size(); i++) {
                assertEquals(ids.get(i), menu.getItem(i).getItemId());
                // Each item must report that it handled the selection and must start its listed
                // screen.
                assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
                assertEquals(((Class<?>) ((List<?>) screen[2]).get(i)).getName(), startedClass(activity));
            }
        }
    }

    @Test
    public void appsListOpensLinksOutsideAndPinsVerticalMoves() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = start(screen).get();
            WebView apps = activity.findViewById(R.id.appsWebView);
            assertEquals("file:///android_asset/apps.html", shadowOf(apps).getLastLoadedUrl());
            // A null URL is absorbed: true is returned and nothing is started.
            assertTrue(shadowOf(apps).getWebViewClient().shouldOverrideUrlLoading(apps, (String) null));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A real link is overridden too, leaving the WebView and going out as ACTION_VIEW.
            assertTrue(shadowOf(apps).getWebViewClient().shouldOverrideUrlLoading(apps, "market://details?id=net.obdefen.myojiSeat"));
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse("market://details?id=net.obdefen.myojiSeat"), link.getData());

            // The down event at (5, 10) sets the starting point. The move and up events at (40,
            // 90) must come back with y reset to 10 and x kept at 40, so vertical motion is
            // cancelled while horizontal motion passes through.
            apps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
            for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(0, 10, action, 40, 90, 0);
                apps.dispatchTouchEvent(event);
                assertEquals(40f, event.getX(), 0);
                assertEquals(10f, event.getY(), 0);
            }
        }
    }

    @Test
    public void bannerIsAnAdaptiveAdViewFollowingTheActivity() throws Exception {
        // The expected ad width is the screen width in dp, pixels divided by density and
        // truncated: 1080 px at density 2.625 gives 411.
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        for (Class<? extends Activity> screen : SCREENS) {
            // Logs are cleared for each screen so only this screen's AdView calls are compared.
            ShadowLog.reset();
            ActivityController<? extends Activity> controller = start(screen);
            List<AdView> ads = new ArrayList<>();
            collectAds(controller.get().getWindow().getDecorView(), ads);
            assertEquals(1, ads.size());
            // The banner has no id, so it is found by type by walking the view tree.
            assertEquals(View.NO_ID, ads.get(0).getId());
            // setup accounts for the loadAd and the first resume. Then pause, resume, pause and
            // destroy are each forwarded once, and stop adds no log entry.
            controller.pause().resume().pause().stop().destroy();
            assertEquals(List.of("loadAd ca-app-pub-0000000000000000/0000000000 width " + (int) (metrics.widthPixels / metrics.density),
                    "resume", "pause", "resume", "pause", "destroy"),
                    ShadowLog.getLogsForTag("AdView").stream().map(log -> log.msg).collect(Collectors.toList()));
        }
    }

    private static void collectAds(View view, List<AdView> ads) {
        // An AdView is collected without descending into it, so only its own instance is counted.
        if (view instanceof AdView) {
            ads.add((AdView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAds(((ViewGroup) view).getChildAt(i), ads);
            }
        }
    }

    @Test
    public void howToUseInquiryAsksBeforeOpeningTheContactPage() throws Exception {
        HowToUseActivity activity = start(HowToUseActivity.class).get();
        assertEquals("https://www.maker.example/howToUseAndroid/myojiOmikuji/howToUse.html",
                shadowOf((WebView) activity.findViewById(R.id.howToUseWebView)).getLastLoadedUrl());
        // Negative first, then positive: each tap reopens the inquiry dialog and must dismiss it.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            activity.findViewById(R.id.inquiryButton).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("お問い合わせ", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!dialog.isShowing());
        }
        // Exactly one intent was started, by the positive button; the following null shows that
        // negative started nothing.
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.maker.example/contact_app.html"), contact.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsNameAndVersionAndSettingsLeadToNotificationSettings() throws Exception {
        AboutActivity about = start(AboutActivity.class).get();
        // AboutActivity sets a bare TextView as its content, so it is the first child of
        // android.R.id.content.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The text is the app name, a newline, then "バージョン " followed by the package's version
        // name.
        assertEquals("名字おみくじ\nバージョン 1.0.0", text.getText().toString());

        PreferenceActivity settings = start(PreferenceActivity.class).get();
        // The settings screen holds a single preference, whose intent opens the system
        // notification settings for this package.
        assertEquals(1, settings.getPreferenceScreen().getPreferenceCount());
        Intent intent = settings.getPreferenceScreen().getPreference(0).getIntent();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("net.obdefen.myojiOmikuji", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
