/*
 * Tracks the login state by storing the time of the last successful authentication in the default
 * shared preferences, and counts the session as active for five minutes after it. login posts the
 * stored credentials to the authenticate path through RestClient, and its handler later records
 * either the current time or zero. A zero timestamp always makes the session inactive, because the
 * epoch plus five minutes is long past. Credentials and the profile come from a UserManager, which
 * caches the profile.
 */
package deluxe.timetable.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import deluxe.timetable.main.synctest.DeluxeAuthenticateHandler;
import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.rest.RestClient;
import deluxe.timetable.user.profile.Credentials;

import java.util.Calendar;
import java.util.Locale;

/**
 * This class holds information about the current user session, and is able to (de-)authenticate the user by credentials
 * 
 */
public class SessionManager
{
	private SharedPreferences	mPreferences;
	private UserManager			mUserManager;
	private String				LogTag				= "Session Manager";
	private Context				context;
	private static final int	TIMEOUT_IN_MINUTES	= 5;
	private final static String	SESSION_LAST_LOGIN	= "session.last.successful.login";

	public SessionManager(Context context)
	{
		this.context = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mUserManager = new UserManager(context);
	}

	/**
	 * If there are login parameters, login/(re-)authenticate with the server
	 */
	public void login()
	{
		Credentials creds = getUser().getCredentials();
		RequestParams params = creds.getLoginParams();
		// A null parameter set means there are no usable credentials, so the session is reset
		// right away without a request.
		if (params != null)
		{
			RestClient.sPost( DeluxeRestAPI.AUTHENTICATE, params,
					new DeluxeAuthenticateHandler()
					{
						@Override
						public void onAuthenticated()
						{
							Log.d( LogTag, "Successfully authenticated" );
							// This runs when the request completes, not when login returns, so
							// isSessionActive called right after login still sees the old value.
							setLastSuccessfulLogin(Calendar.getInstance()
									.getTimeInMillis());
						}

						@Override
						public void onFailure( int httpStatusCode )
						{
							Log.d( LogTag, "Authentication failed with status " + httpStatusCode );
							setLastSuccessfulLogin( 0 );
						}
					} );
		}
		else
		{
			Log.d( LogTag, "Login impossible: no credentials given" );
			setLastSuccessfulLogin( 0 );
		}
	}

	public void logoff()
	{
		setLastSuccessfulLogin( 0 );
		mUserManager.saveCredentials( null );
	}

	protected void setLastSuccessfulLogin( long lastSuccessfulLogin )
	{
		// commit writes synchronously, so a check made later reads the new value.
		mPreferences.edit()
				.putLong( SESSION_LAST_LOGIN, lastSuccessfulLogin )
				.commit();
	}

	public void setAuthenticatedSuccessfully()
	{
		setLastSuccessfulLogin(Calendar.getInstance().getTimeInMillis());
	}

	private Calendar getLastLogin()
	{
		Calendar cal = Calendar.getInstance();
		long time = mPreferences.getLong( SESSION_LAST_LOGIN, 0 );
		cal.setTimeInMillis( time );
		return cal;
	}

	public boolean isSessionActive()
	{
		Calendar now = Calendar.getInstance();
		Calendar lastLogin = getLastLogin();
		// With a last login at 10:00 the session counts as active until just before 10:05, because
		// after is strict.
		lastLogin.add( Calendar.MINUTE, TIMEOUT_IN_MINUTES );

		return lastLogin.after( now );
	}

	public CharSequence getUserName()
	{
		String email = getUser().getCredentials().getIdentificator();

		int indexAtSign = email.indexOf( "@" );
		return email.substring( 0, indexAtSign )
				.toUpperCase( Locale.getDefault() );
	}

	private User getUser()
	{
		return mUserManager.getProfile();
	}

	public static boolean isOnline( Context context )
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		if ( netInfo != null && netInfo.isConnected() )
		{
			return true;
		}
		return false;
	}

	public boolean isOnline()
	{
		return isOnline( context );
	}
}
