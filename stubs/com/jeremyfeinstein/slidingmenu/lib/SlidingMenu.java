package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu library, which no registry serves. Attached to an
 * activity's window it lies over the whole screen, hidden until toggled: then the menu layout
 * slides in from the left, beside its shadow, leaving the behind offset of the screen dimmed; a
 * tap there or another toggle slides it out again. Only the members the app calls are here.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final LinearLayout panel;
    private final View shadow;
    private View menu;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        panel = new LinearLayout(context);
        shadow = new View(context);
        panel.addView(shadow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /**
     * Ignored in this stub, where the menu always slides from the left. In the library, the mode
     * chooses the side or sides the menu opens from.
     */
    public void setMode(int mode) {
    }

    /**
     * Ignored in this stub, where only toggle and showMenu open the menu. In the library, the
     * touch mode sets where a swipe opens it.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        layoutMenu();
    }

    /**
     * Here the degree only sets one fixed dim colour in showMenu. The library fades the content
     * gradually as the menu slides.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * Lays the menu over the window (SLIDING_WINDOW) or over the content area.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, panel, false));
    }

    public void setMenu(View view) {
        if (menu != null) {
            panel.removeView(menu);
        }
        menu = view;
        panel.addView(menu, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        menu.setBackgroundColor(Color.WHITE);
        layoutMenu();
    }

    private void layoutMenu() {
        if (menu != null) {
            menu.getLayoutParams().width = Math.max(getResources().getDisplayMetrics().widthPixels - behindOffset, 0);
            menu.requestLayout();
        }
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        setVisibility(VISIBLE);
        setBackgroundColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
        bringToFront();
        if (animate) {
            TranslateAnimation slideIn = new TranslateAnimation(-getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
            slideIn.setDuration(250);
            panel.startAnimation(slideIn);
        }
    }

    public void showContent(boolean animate) {
        if (animate) {
            TranslateAnimation slideOut = new TranslateAnimation(0, -getResources().getDisplayMetrics().widthPixels, 0, 0);
            slideOut.setDuration(250);
            panel.startAnimation(slideOut);
        }
        setVisibility(GONE);
    }

    /**
     * A tap on the dimmed part beside the menu closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && menu != null && event.getX() > menu.getWidth()) {
            showContent(true);
        }
        return true;
    }

}
