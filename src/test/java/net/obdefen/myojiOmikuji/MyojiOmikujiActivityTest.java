/*
 * Checks that the top screen's button starts LotteryActivity with the typed surname and a sex
 * code, first with the default male radio and then after choosing female.
 */
package net.obdefen.myojiOmikuji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyojiOmikujiActivityTest {

    @Test
    public void drawStartsLotteryWithSurnameAndSex() {
        MyojiOmikujiActivity top = Robolectric.buildActivity(MyojiOmikujiActivity.class).setup().get();
        ((EditText) top.findViewById(R.id.myojiKanjiEdit)).setText("佐藤");

        top.findViewById(R.id.lotteryButton).performClick();
        Intent male = shadowOf(top).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), male.getComponent().getClassName());
        assertEquals("佐藤", male.getStringExtra("myojiKanji"));
        // No radio was touched, so male is the default and the sex extra is "0".
        assertEquals("0", male.getStringExtra("sex"));

        top.findViewById(R.id.femaleRadio).performClick();
        top.findViewById(R.id.lotteryButton).performClick();
        // Only the sex extra is checked again; the typed surname has not changed.
        assertEquals("1", shadowOf(top).getNextStartedActivity().getStringExtra("sex"));
    }
}
