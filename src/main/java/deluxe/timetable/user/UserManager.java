/*
 * Persists the user profile in the default shared preferences and keeps one cached User built from
 * it. Credentials are stored as two strings, the status as its enum name and the school as Gson
 * JSON. reloadUser rebuilds the User from these keys, and getProfile returns the cache, building
 * it on first use. saveProfile replaces the cache and writes status and school, while
 * saveCredentials clears the cache so that the next getProfile reads the new credentials.
 */
package deluxe.timetable.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import deluxe.core.entity.School;
import deluxe.timetable.user.profile.Credentials;
import deluxe.timetable.user.profile.UserStatus;

public class UserManager {
	private SharedPreferences mPreferences;
	private Context mContext;
	private User mUser;
	private Gson gson;

	private static final String USER_IDENTIFICATOR = "user.status.identificator";
	private static final String USER_PASSWORD = "user.status.password";
	private static final String USER_SCHOOL = "user.school";
	private static final String USER_STATUS = "user.status.name";

	public UserManager(Context context) {
		mContext = context;
		// get the user status
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		gson = new Gson();
	}

	public User reloadUser() {
		mUser = new User();
		mUser.setCredentials(getUserCredentials());
		mUser.setStatus(getUserStatus());
		mUser.setSchool(getUserSchool());

		return mUser;
	}

	private Credentials getUserCredentials() {
		Credentials credentials = new Credentials();
		// Missing keys give null fields, but the Credentials object itself is always returned.
		credentials.setIdentificator(mPreferences.getString(USER_IDENTIFICATOR, null));
		credentials.setPassword(mPreferences.getString(USER_PASSWORD, null));

		return credentials;
	}

	public User getProfile() {
		if (mUser == null) {
			mUser = reloadUser();
		}
		return mUser;
	}

	private School getUserSchool() {
		String json = mPreferences.getString(USER_SCHOOL, "");
		School result = null;
		// An absent or empty entry yields a null school and is not parsed.
		if (json.length() > 0) {
			result = gson.fromJson(json, School.class);
		}
		return result;
	}

	private UserStatus getUserStatus() {
		String s = mPreferences.getString(USER_STATUS, UserStatus.unknown.toString());

		Log.d("toString", "" + UserStatus.unknown.toString());
		Log.d("getName", "" + UserStatus.unknown.name());
		UserStatus us;
		try {
			// saveProfile stores name(), which valueOf reads back. Names that match no constant
			// fall back to unknown.
			us = UserStatus.valueOf(s);
		} catch (IllegalArgumentException e) {
			us = UserStatus.unknown;
		}
		return us;
	}

	public void saveProfile(User profile) {
		this.mUser = profile;

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(USER_STATUS, mUser.getStatus()
				.name());
		// A null school writes nothing, so any school stored earlier stays in place.
		if (mUser.getSchool() != null) {
			editor.putString(USER_SCHOOL, gson.toJson(mUser.getSchool()));
		}

		editor.commit();
	}

	public void saveCredentials(Credentials creds) {
		// The cached profile is read again with the new credentials.
		mUser = null;
		if (creds == null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove(USER_IDENTIFICATOR);
			editor.remove(USER_PASSWORD);
			editor.commit();
		} else if (creds.check() == User.ProfileStatus.Valid) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(USER_IDENTIFICATOR, creds.getIdentificator());
			editor.putString(USER_PASSWORD, creds.getPassword());
			editor.commit();
		} else {
			Log.e("USER", "Not saving credentials, since not valid!");
		}
	}

	
}
