package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Play Services banner: a plain view that shows a placeholder banner with the
 * word "Ad". Loading, pausing, resuming and destroying reach no ad server.
 */
public class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        setContentDescription("Ad " + adUnitId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
