/*
 * Builds the app's left sliding menu over an activity, filling its list with menu entries and its
 * login button with the session state. The constructor configures and attaches the menu and sets
 * its layout before the two helpers run, since both look up views in that layout. refresh rebuilds
 * only the login button, for use after the session changes.
 */
package deluxe.timetable.main.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.login.LogInActivity;

import tobi.tools.timetable.R;

public class MainMenu extends SlidingMenu {

	private Activity activity;
	private SessionManager session;

	public MainMenu(Activity activity) {

		super(activity);

		this.activity = activity;
		session = new SessionManager(activity);

		this.setMode(LEFT);
		this.setTouchModeAbove(TOUCHMODE_FULLSCREEN);
		this.setShadowWidthRes(R.dimen.shadow_width);
		this.setShadowDrawable(R.drawable.shadow);
		this.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		this.setFadeDegree(0.35f);
		this.attachToActivity(activity, SLIDING_WINDOW);
		// Must come before setUpListAdapter and setUpLoginInfo, which find their views inside this
		// layout.
		this.setMenu(R.layout.sliding_menu_left);

		setUpListAdapter();
		setUpLoginInfo();
	}

	private void setUpLoginInfo() {

		Button login = (Button) findViewById(R.id.login);

		// Both branches open the login screen; an active session shows the user name on the
		// button, else it offers to sign in.
		if (session.isSessionActive()) {
			login.setText(activity.getString(R.string.logged_in_as_,
					session.getUserName()));
			login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent login = new Intent(activity, LogInActivity.class);
					activity.startActivity(login);
				}
			});
		} else {
			login.setText(R.string.sign_in);
			login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent login = new Intent(activity, LogInActivity.class);
					activity.startActivity(login);
				}
			});
		}
	}

	/**
	 * Initializes the list with the content and adds a {@link OnItemClickListener}.
	 */
	private void setUpListAdapter() {
		ListView lv = (ListView) findViewById(R.id.sliding_menu_list);

		// Skips list setup when the layout has no such list view.
		if (lv != null) {
			lv.setAdapter(new MainMenuAdapter(activity));
			lv.setOnItemClickListener(new MainMenuClickListener(activity, this));
		}
	}

	public void refresh() {
		setUpLoginInfo();
	}

}
