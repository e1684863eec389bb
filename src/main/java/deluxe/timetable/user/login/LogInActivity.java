/*
 * Lets the user sign in, sign up, recover a password or sign out, and shows the session state.
 * onResume and the sign-out button call showSession, which reads SessionManager to show the
 * signed-in name and the sign-out button. signIn checks the entered credentials locally, then
 * sends them with AsyncAuthentication. On success it saves them, marks the session authenticated
 * and closes the screen. On failure a status callback may first pick the message, and the plain
 * failure callback shows it.
 */
package deluxe.timetable.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import deluxe.core.sync.async.AsyncAuthentication;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.Credentials;
import deluxe.timetable.user.profile.RecoverPasswordActivity;
import deluxe.timetable.user.profile.RegistrationAlert;

import tobi.tools.timetable.R;

/**
 * The sign-in screen: signs in with an email and a password, and from here a user signs up, asks
 * for a new password or signs out. A successful sign-in stores the credentials and starts the
 * session.
 */
public class LogInActivity extends TrackedSherlockActivity {

	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

	private SessionManager sessionManager;
	private EditText emailView;
	private EditText passwordView;
	private TextView statusView;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitle(R.string.sign_in);
		sessionManager = new SessionManager(this);

		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		statusView = (TextView) findViewById(R.id.statusText);
		logoutButton = (Button) findViewById(R.id.logout_button);
		// Prefills the email with the identificator stored in the profile, so a returning user
		// types only the password.
		emailView.setText(new UserManager(this).getProfile().getCredentials().getIdentificator());

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegistrationAlert(LogInActivity.this) {
					@Override
					protected void onSuccess(String identificator) {
						emailView.setText(identificator);
						setStatus(getString(R.string.sign_up_successful));
					}
				}.show();
			}
		});
		findViewById(R.id.recover_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recover = new Intent(LogInActivity.this, RecoverPasswordActivity.class);
				// The trimmed email, possibly empty, lets the recovery screen start from what was
				// typed.
				recover.putExtra(EXTRA_EMAIL, emailView.getText().toString().trim());
				startActivity(recover);
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sessionManager.logoff();
				// showSession leaves the status alone when no session is active, so the old
				// signed-in line is hidden here first.
				setStatus(null);
				showSession();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSession();
	}

	private void showSession() {
		if (sessionManager.isSessionActive()) {
			setStatus(getString(R.string.logged_in_as_, sessionManager.getUserName()));
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}
	}

	private void signIn() {
		final Credentials credentials = new Credentials();
		credentials.setIdentificator(emailView.getText().toString().trim());
		credentials.setPassword(passwordView.getText().toString());
		// A BadPassword result gets its own message; every other status that is not Valid is
		// reported as an invalid email, and nothing is sent.
		User.ProfileStatus check = credentials.check();
		if (check == User.ProfileStatus.BadPassword) {
			setStatus(getString(R.string.password_too_short));
			return;
		} else if (check != User.ProfileStatus.Valid) {
			setStatus(getString(R.string.email_address_is_not_valid_));
			return;
		}
		setStatus(getString(R.string.sending_request_to_sdx));
		new AsyncAuthentication(this) {
			// Message for the next plain failure callback; a SERVER_ERROR or TRIED_TO_FREQUENTLY
			// status switches it to the server error text, and nothing resets it within this
			// attempt.
			private int failure = R.string.authentication_failed;

			@Override
			public void onAuthenticationSuccess() {
				// Credentials are stored only after the server accepts them, so a failed attempt
				// leaves the saved ones unchanged.
				new UserManager(LogInActivity.this).saveCredentials(credentials);
				sessionManager.setAuthenticatedSuccessfully();
				finish();
			}

			@Override
			public void onAuthenticationFailed() {
				setStatus(getString(failure));
			}

			@Override
			public void onAuthenticationFailed(resultCode status) {
				if (status == resultCode.SERVER_ERROR || status == resultCode.TRIED_TO_FREQUENTLY) {
					failure = R.string.server_error;
				}
			}
		}.execute(credentials);
	}

	/**
	 * Null hides the status line.
	 */
	private void setStatus(String status) {
		statusView.setText(status);
		statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
	}
}
