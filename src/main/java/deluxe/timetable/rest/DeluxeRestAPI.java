package deluxe.timetable.rest;

public class DeluxeRestAPI
{

	/**
	 * The paths below are relative and are joined by plain concatenation, so this keeps its
	 * trailing slash and paths carry no leading one. The system property deluxe.rest.url points
	 * the app at another server.
	 */
	public static final String BASE_URL = System.getProperty("deluxe.rest.url",
			"https://sync.schedule-service.example/de/api/json/");

	/**
	 * This Path gets you all Holidays stored in the DB
	 */
	public static final String GET_HOLIDAYS = "stddapiv1/dataset/getpublicholidays";

	/**
	 * This Path gets you all Schools stored in the DB
	 */
	public static final String GET_SCHOOLS = "stddapiv1/dataset/getschools";

	/**
	 * This Path registers a User
	 */
	public static final String REGISTER = "usersapiv1/user/register";

	/**
	 * This Path authenticates a User
	 */
	public static final String AUTHENTICATE = "usersapiv1/user/authenticate";

	/**
	 * This Path requests a recovery for a User account.
	 */
	public static final String RECOVER = "usersapiv1/user/recover";

	/**
	 * This Path pulls an entire Dataset.
	 */
	public static final String PULL_DATASET = "stddapiv1/dataset/pull";


	/**
	 * This Path gets all countries that are used in the DB
	 */
	public static final String GET_USED_COUNTRIES = "stddapiv1/dataset/getusedcountries";


	/**
	 * This Path gets all states that are used in the DB.
	 */
	public static final String GET_USED_STATES = "stddapiv1/dataset/getusedstates";

	/**
	 * This Path pushes an entire Dataset.
	 */
	public static final String PUSH_DATASET = "stddapiv1/dataset/push";


	/**
	 * %2C is a URL-encoded comma separating the requested property names. Keep the path exactly as
	 * written.
	 */
	public static final String GET_COUNTRIES = "countriesapiv1/country/get/id//properties/fips_name%2Cfips_code%2Calternate_names%2Cchar2code%2Cchar3code%2Cname";

	public static final String GET_STATES = "countriesapiv1/state/get";

	/**
	 * Example: getAbsolutePath(GET_STATES) gives BASE_URL followed by "countriesapiv1/state/get".
	 */
	public static String getAbsolutePath( String relativePath )
	{
		return BASE_URL + relativePath;
	}
}
