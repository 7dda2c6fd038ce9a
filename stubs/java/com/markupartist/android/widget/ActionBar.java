/*
 * Stand-in for the ActionBar widget of markupartist's android-actionbar library, which no
 * registry serves: a horizontal bar of image buttons, the home action first. Each button shows
 * its action's drawable and calls performAction when tapped.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setHomeAction(Action action) {
        addView(newActionView(action), 0);
    }

    public void addAction(Action action) {
        addView(newActionView(action));
    }

    private View newActionView(final Action action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(action.getDrawable());
        button.setOnClickListener(action::performAction);
        return button;
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }
}
