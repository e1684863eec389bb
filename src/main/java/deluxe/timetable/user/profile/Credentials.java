/*
 * Holds an identificator and password pair, validates it, and turns it into request data for the
 * server or into an Android account. Both parameter builders call check() first, so they fill in
 * the pair only when the identificator matches the email pattern and the password is non-empty.
 * check() also writes a debug log line on every call, including the calls made by the builders.
 */
package deluxe.timetable.user.profile;

import android.accounts.Account;
import android.util.Log;
import android.util.Patterns;

import com.loopj.android.http.RequestParams;

import deluxe.timetable.user.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set credentials, check and format them.
 * 
 */
public class Credentials
{

    private String identificator = null;
    private String password = null;

    public static final String KEY_ACCOUNT_TYPE = "deluxe.accounttype";

    public String getIdentificator()
    {
        return identificator;
    }

    public void setIdentificator( String identificator )
    {
        this.identificator = identificator;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public RequestParams getLoginParams()
    {
        // Stays null unless check() returns Valid, so callers of this form-style variant must
        // handle null.
        RequestParams params = null;
        if ( check() == User.ProfileStatus.Valid )
        {
            params = new RequestParams();
            params.put( "identificator", getIdentificator() );
            params.put( "password", getPassword() );
        }
        return params;
    }

    public JSONObject getRESTparams()
    {
        // Unlike getLoginParams, an invalid pair yields an empty JSON object rather than null.
        JSONObject params = new JSONObject();
        if ( check() == User.ProfileStatus.Valid )
        {
            try
            {
                params.put( "identificator", getIdentificator() );
                params.put( "password", getPassword() );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
        return params;
    }

    public Account getAccount()
    {
        // No check() call here, so the account name is whatever identificator currently holds,
        // unvalidated.
        return new Account( getIdentificator(), KEY_ACCOUNT_TYPE );
    }

    public User.ProfileStatus check()
    {
        User.ProfileStatus status;
        if ( getIdentificator() != null && getPassword() != null )
        {
            if ( Patterns.EMAIL_ADDRESS.matcher( getIdentificator() )
                .matches() )
            {
                // Only emptiness is rejected, so a one-character password counts as Valid.
                if ( getPassword().length() > 0 )
                    status = User.ProfileStatus.Valid;
                else
                {
                    status = User.ProfileStatus.BadPassword;
                }
            }
            else
            {
                status = User.ProfileStatus.BadEmail;
            }
        }
        else
            status = User.ProfileStatus.NoAccount;

        Log.d( "profile status", status.toString() );
        return status;
    }

}
