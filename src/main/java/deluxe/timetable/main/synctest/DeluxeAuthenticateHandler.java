package deluxe.timetable.main.synctest;

/**
 * Allows us to verify whether a user has been logged in correctly or not.
 * 
 */
public abstract class DeluxeAuthenticateHandler extends
		DeluxeRestResponseHandler
{

	@Override
	public void onSuccess(int statusCode, String responseText)
	{
		// Only 202 counts as authenticated. Any other success status, 200 included, goes to
		// onFailure(int) with that code.
		switch (statusCode)
		{
		// Awwww yiss we got authenticated.
		case 202:
			onAuthenticated();
			break;
		default:
			// Oops failure.
			onFailure(statusCode);
		} // end switch

	}

	/**
	 * The body is dropped so subclasses get a single failure callback for both transport failures
	 * and non-202 replies.
	 */
	@Override
	public void onFailure(int statusCode, String responseText)
	{
		// provide same information... additional response not required.
		onFailure(statusCode);
	}

	// Simplified interface, allows overwritting of only those methods we really
	// need.
	/**
	 * Method will be called once authenticated.
	 */
	public abstract void onAuthenticated();

	/**
	 * Method will be called upon a failure.
	 * 
	 * @param statusCode
	 *            The http status code returned by the server.
	 */
	public abstract void onFailure(int statusCode);
}
