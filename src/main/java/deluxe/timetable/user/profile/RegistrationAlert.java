/*
 * Sign-up dialog whose form is built in code. The email field is prefilled from the first device
 * account whose name matches the email pattern, and the form has two password fields and a
 * register button. A click compares the passwords, validates through Credentials.check(), and on
 * Valid runs an AsyncRegistration. Each failure shows a message in an inline text view that starts
 * hidden. On success the subclass's onSuccess receives the email, and then the dialog closes.
 */
package deluxe.timetable.user.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import deluxe.core.sync.async.AsyncRegistration;

import java.util.regex.Pattern;

import tobi.tools.timetable.R;

public abstract class RegistrationAlert
    extends AlertDialog
{

    /**
     * Starts as GONE and is revealed by setFailedMessage; it sits between the email field and the
     * password fields.
     */
    private TextView failedMessage;
    /**
     * Kept for building views, reading accounts and resolving strings inside the async callbacks.
     */
    private Activity activity;

    public RegistrationAlert( Activity ctx )
    {
        super( ctx );

        activity = ctx;
        setTitle( R.string.sign_up );

        // predict email adress from the account
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accManager = AccountManager.get( activity );
        Account[] accounts = accManager.getAccounts();
        String possibleEmail = "";
        // Takes the first match and stops; with no matching account, the field starts as an empty
        // string.
        for ( Account acc : accounts )
        {
            if ( emailPattern.matcher( acc.name )
                .matches() )
            {
                possibleEmail = acc.name;
                break;
            }
        }

        ScrollView sv = new ScrollView( activity );
        LinearLayout ll = new LinearLayout( activity );
        ll.setOrientation( LinearLayout.VERTICAL );

        TextView message = new TextView( activity );
        message.setText( R.string.sign_up_message );
        message.setPadding( 10, 5, 10, 10 );
        message.setTextSize( 18 );

        final EditText editMail = new EditText( activity );
        editMail.setHint( R.string.mail );
        editMail.setText( possibleEmail );
        editMail.setInputType( InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
        final EditText editPassword1 = new EditText( activity );
        editPassword1.setHint( R.string.password );
        editPassword1.setInputType( InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        // Focus goes to the first password field rather than the possibly prefilled email.
        editPassword1.requestFocus();
        final EditText editPassword2 = new EditText( activity );
        editPassword2.setHint( R.string.password );
        editPassword2.setInputType( InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD );

        Button register = new Button( activity );
        register.setText( R.string.sign_up );

        register.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String mail = editMail.getText()
                    .toString()
                    .trim();
                Credentials cred = new Credentials();
                cred.setIdentificator( mail );

                // Both passwords are trimmed, so leading and trailing spaces are dropped before
                // the comparison and are never sent.
                String password1 = editPassword1.getText()
                    .toString()
                    .trim();
                String password2 = editPassword2.getText()
                    .toString()
                    .trim();
                // Equality is tested before check(), so mismatched passwords report "do not match"
                // even when the email is also invalid.
                if ( password1.equals( password2 ) )
                {
                    cred.setPassword( password1 );

                    // Both fields are non-null strings here, so NoAccount cannot occur; the
                    // default branch still maps any other status to the invalid-email text.
                    switch ( cred.check() )
                    {
                    case Valid:
                        register( cred );
                        break;
                    // check() returns BadPassword only for an empty password after trimming, which
                    // is reported as too short.
                    case BadPassword:
                        setFailedMessage( getContext().getString (R.string.password_too_short));
                        break;
                    case BadEmail:
                        setFailedMessage( getContext().getString( R.string.email_address_is_not_valid_ ) );
                        break;
                    default:
                        setFailedMessage( getContext().getString( R.string.email_address_is_not_valid_ ) );
                        break;
                    }

                }
                else setFailedMessage( getContext().getString(
                		R.string.passwords_do_not_match
                		) );
            }
        } );

        failedMessage = new TextView( activity );
        failedMessage.setPadding( 10, 5, 10, 5 );
        failedMessage.setVisibility( View.GONE );

        ll.addView( message );
        ll.addView( editMail );
        ll.addView( failedMessage );
        ll.addView( editPassword1 );
        ll.addView( editPassword2 );
        ll.addView( register );
        sv.addView( ll );
        this.setView( sv );
    }

    private void setFailedMessage( String text )
    {
    	if(text == null){
            failedMessage.setVisibility( View.GONE );
    	} else {
	        failedMessage.setVisibility( View.VISIBLE );
	        // ARGB value: fully opaque, with full red and blue and no green.
	        failedMessage.setTextColor( 0xFFff00ff );
	        failedMessage.setText( text );
    	}
    }

    private void register( final Credentials cred )
    {
        AsyncRegistration registration = new AsyncRegistration()
        {

            @Override
            public void onSuccessfulRequest()
            {
                // The callback runs before the dialog closes; the isShowing guard skips dismiss
                // when the dialog is already gone.
                RegistrationAlert.this.onSuccess( cred.getIdentificator() );
                if ( isShowing () && activity != null )
                {
                    RegistrationAlert.this.dismiss();
                }
            }

            @Override
            public void onRequestFailed(String message, int statusCode)
            {
                // The server's message and status code are not shown; every such failure gets the
                // generic server error text.
                setFailedMessage( activity.getString(R.string.server_error) );
            }

            @Override
            public void onConflict()
            {
                // A conflict response is reported as the email already being taken.
                setFailedMessage( getContext().getString( R.string.email_already_taken_) );
            }

            @Override
            public void onNoResponse()
            {
                setFailedMessage( "no response" );

            }
        };
        // The credentials passed here are the same object whose identificator later reaches
        // onSuccess.
        registration.execute( cred );
    }

    /**
     * Called with the registered email once the server created the account.
     */
    protected abstract void onSuccess( String identificator );
}
