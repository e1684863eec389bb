/*
 * Profile setup screen that shows login state, lets the user pick a school and a role, and leaves
 * to the main page on confirm. onCreateView creates the managers, binds the views and attaches the
 * school, role and confirm listeners once. onResume reloads the user and refreshes the school
 * label, the role radio and the login area, so the screen is up to date when returning from the
 * login or school screens. School and role changes are written at once through getProfile, then
 * modify, then saveProfile.
 */
package deluxe.timetable.user.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import deluxe.core.entity.School;
import deluxe.timetable.main.activities.MainpageActivity;
import deluxe.timetable.main.entity.school.SchoolSelectionActivity;
import deluxe.timetable.main.tool.Tools;
import deluxe.timetable.user.SessionManager;
import deluxe.timetable.user.User;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.login.LogInActivity;

import tobi.tools.timetable.R;

public class UserStatusFragment
    extends SherlockFragment
{

    private SessionManager sessionManager;
    private Button loginButton;
    private TextView loginText;
    private UserManager userManager;
    private Button btnSelectSchool;
    private Button btnConfirm;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Both managers are recreated with each new view and are used by every listener below.
        userManager = new UserManager( getSherlockActivity() );
        sessionManager = new SessionManager( getActivity() );
        View view = inflater.inflate( R.layout.user_status, container, false );
        loginButton = (Button) view.findViewById( R.id.login_button );
        loginText = (TextView) view.findViewById( R.id.login_title );
        btnConfirm = (Button) view.findViewById( R.id.buttonOkay );
        btnSelectSchool = (Button) view.findViewById( R.id.button_school );
        // Listeners are attached here once; the login area is set in onResume because session
        // state can change while another screen is open.
        setUpConfirmButton();
        setUpListener( view );
        setUpSchoolSelectButton();

        return view;
    }

    private void setUpLogin()
    {
        // There are three outcomes: offline hides the button, online with a session shows the user
        // name, and online without a session shows the sign-in label. Whenever the button is
        // visible, a click opens the login screen.
        if ( sessionManager.isOnline() )
        {
            loginButton.setVisibility( View.VISIBLE );
            if ( sessionManager.isSessionActive() )
            {
                loginText.setText( "Logged in as" );
                loginButton.setText( sessionManager.getUserName() );
            }
            else
            {
                loginText.setText( "Not logged in" );
                loginButton.setText( getString( R.string.sign_in ) );
            }
        }
        else
        {
            loginText.setText( "Offline" );
            loginButton.setVisibility( View.GONE );
        }
        loginButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                startLogInActivity();
            }
        } );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        User profile = userManager.reloadUser();
        // Without a school, the button keeps its text from the layout.
        if(profile.getSchool() != null){
            btnSelectSchool.setText( profile.getSchool().getName() );
        }
        // A radio checked here fires the group listener from setUpListener, which saves the same
        // status back to the profile.
        preSelectStatus ( profile.getStatus(), getView() );
        setUpLogin();
    }

    private void setUpSchoolSelectButton()
    {
        btnSelectSchool.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The order is connectivity first, then an active session. Offline gives a toast,
                // and no session gives the sign-in dialog.
                if ( SessionManager.isOnline( getActivity() ) )
                {
                    if ( sessionManager.isSessionActive() )
                    {
                        Intent selectSchool = new Intent( getActivity(), SchoolSelectionActivity.class );
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult( selectSchool, SchoolSelectionActivity.REQUEST_SELECT_SCHOOL );
                    }
                    else
                    {
                        showNoCredentialsDialog();
                    }
                }
                else
                {
                    Tools.longToast(
                            getSherlockActivity().getString( R.string.internet_connection_required ),
                            getSherlockActivity() );
                }
            }
        } );

    }

    private void setUpConfirmButton()
    {
        btnConfirm.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                Intent app = new Intent( getSherlockActivity(), MainpageActivity.class );
                startActivity( app );
                // The hosting activity is finished, so Back from the main page does not return to
                // this screen.
                getSherlockActivity().finish();
            }
        } );
    }

    /**
     * unknown matches no radio, so whatever is checked stays checked.
     */
    private void preSelectStatus( UserStatus status, View view )
    {
    	RadioButton radio = null;
        switch ( status )
        {
        case pupil:
        	radio = (RadioButton) view.findViewById( R.id.radioPupil );
            break;
        case student:
        	radio = (RadioButton) view.findViewById( R.id.radioStudent );
            break;
        case parent:
        	radio = (RadioButton) view.findViewById( R.id.radioParent );
            break;
        case teacher:
        	radio = (RadioButton) view.findViewById( R.id.radioTeacher );
            break;
		default:
			break;
        }
        if(radio != null) {
	        radio.setChecked( true );
		}
    }

    private void setUpListener( View view )
    {
        RadioGroup rg = (RadioGroup) view.findViewById( R.id.radioGroupStatus );
        rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId )
            {
                // The checked id is read from the group; a cleared group gives -1, which leaves
                // status as unknown.
                int id = group.getCheckedRadioButtonId();
                UserStatus status = UserStatus.unknown;
                switch ( id )
                {
                case R.id.radioPupil:
                    status = UserStatus.pupil;
                    break;
                case R.id.radioStudent:
                    status = UserStatus.student;
                    break;
                case R.id.radioParent:
                    status = UserStatus.parent;
                    break;
                case R.id.radioTeacher:
                    status = UserStatus.teacher;
                    break;
                }
                // unknown is never saved, so clearing the selection does not overwrite the stored
                // role.
                if ( status != UserStatus.unknown )
                    onUserStatusChanged( status );
            }
        } );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.d( getTag(), "request: " + requestCode + ", result: " + resultCode );
        if ( requestCode == SchoolSelectionActivity.REQUEST_SELECT_SCHOOL )
        {
            // The result code is tested first, so data is only dereferenced for RESULT_OK.
            if ( resultCode == Activity.RESULT_OK && data.getExtras() != null )
            {
                School school = data.getExtras().getParcelable( SchoolSelectionActivity.KEY_SCHOOL );
                onSchoolSelected( school );
            }
        }
        // The superclass is called after handling, for every request code.
        super.onActivityResult( requestCode, resultCode, data );
    }

    private void onSchoolSelected( School school )
    {
        User profile = userManager.getProfile();
        profile.setSchool( school );
        userManager.saveProfile( profile );
        // The label is updated directly, because onResume only refreshes it on the next resume.
        btnSelectSchool.setText( school.getName() );
    }

    private void onUserStatusChanged( UserStatus status )
    {
        // Each role change is persisted immediately and does not wait for the confirm button.
        User profile = userManager.getProfile();
        profile.setStatus( status );
        userManager.saveProfile( profile );
    }

    private void showNoCredentialsDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder( getSherlockActivity() );
        alert.setMessage( R.string.sign_in_message );
        alert.setPositiveButton( R.string.sign_in, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                startLogInActivity();
            }
        } );
        // Cancel only closes the dialog, and the school screen is not opened.
        alert.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Do nothing.
            }
        } );
        alert.show();
    }

    private void startLogInActivity()
    {
        // Opened with startActivity, so no result returns; onResume picks up the new session state
        // instead.
        Intent login = new Intent( getSherlockActivity(), LogInActivity.class );
        startActivity( login );
    }
}
