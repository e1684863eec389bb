/*
 * Screen for requesting a password reset by email, optionally prefilled from the intent that
 * opened it. The button starts an AsyncPasswordRecovery with the trimmed address. Each outcome
 * callback writes a message into a status text view that is shown only once it has text.
 */
package deluxe.timetable.user.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import deluxe.core.sync.async.AsyncPasswordRecovery;
import deluxe.timetable.main.activities.TrackedSherlockActivity;
import deluxe.timetable.user.login.LogInActivity;

import tobi.tools.timetable.R;

public class RecoverPasswordActivity
		extends TrackedSherlockActivity {

	private TextView statusView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		setContentView( R.layout.activity_recover );
		super.onCreate( savedInstanceState );

		// view to show current status
		statusView = (TextView) findViewById( R.id.statusText );

		// here comes the email given by intent
		final EditText mEmailView = (EditText) findViewById( R.id.email );
		// Comes from the login screen under its EXTRA_EMAIL key; when the extra is absent, the
		// field stays as the layout defines it.
		final String mEmail = getIntent().getStringExtra( LogInActivity.EXTRA_EMAIL );
		if(mEmail != null) {
			mEmailView.setText( mEmail );
		}

		// the button
		Button mRecover = (Button) findViewById( R.id.sign_in_button );
		mRecover.setOnClickListener( new View.OnClickListener() {
			// on button click
			@Override
			public void onClick( View v ) {
				String mail = mEmailView.getText().toString().trim();
				// Input of one character or less after trimming is ignored without any status
				// message.
				if ( mail.length() > 1 ) {
					// The status is shown before the request starts, so the user sees progress
					// until one of the callbacks replaces it.
					setStatus(
							getString( R.string.sending_request_to_sdx ) 
					);
					
					// go sending request
					AsyncPasswordRecovery request = new AsyncPasswordRecovery() {
						
						// Each override maps one request outcome to its own status text.
						// Precondition failure is shown as "request already sent".
						@Override
						public void requestPreconditionFailed() {
							setStatus( 
									getString( R.string.password_request_already_sent )
							);
						}
						
						@Override
						public void requestSuccessful() {
							setStatus(
									getString( R.string.password_reset_successful ) 
							);
						}
						
						@Override
						public void requestFailed() {
							setStatus(
									getString( R.string.request_failed_internet_email ) 
							);
						}
					};
					
					// start async task
					request.execute( mail );
				}

			}
		} );

	}

	/**
	 * Set a status to the view that shows info.
	 * If null, the view will be hidden.
	 * @param status
	 */
	private void setStatus( String status ){
		// A null status hides the view entirely instead of showing empty text.
		if(status != null){
			statusView.setText( status );
			statusView.setVisibility( View.VISIBLE );
		}else{
			statusView.setVisibility( View.GONE );
		}
	}
}
