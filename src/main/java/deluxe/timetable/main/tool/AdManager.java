/*
 * Builds a banner ad view, loads a fresh request into it and keeps the view so the owning screen
 * can later pause, resume or destroy it; hasAd turns true once the first view is built.
 */
package deluxe.timetable.main.tool;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdManager {
	
	private static final String ADMOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";
	/**
	 * Holds only the most recently built view; each call to getGoogleAdmobAd replaces it.
	 */
	private AdView adView;

	public void addAdToView(Activity activity, LinearLayout linlayout){
		linlayout.addView(getGoogleAdmobAd(activity));
	}
	
	public AdView getGoogleAdmobAd(Activity activity) {
		adView = new AdView(activity);
		adView.setAdUnitId(ADMOB_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return adView;
	}
	
	public boolean hasAd() {
		return adView != null;
	}
	
	public void pauseAd() {
		adView.pause();
	}
	
	public void resumeAd() {
		adView.resume();
	}
	
	public void destroyAd() {
		adView.destroy();
	}

}
