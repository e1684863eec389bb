/*
 * Holds the category names for tracking events: asynchronous requests and exceptions.
 */
package deluxe.timetable.main.tool;

public class Tracking {
	
	// Categories
	public static final String CAT_ASYNC_REQUEST = "Async.Request";
	public static final String CAT_CAT_EXC = "Exception";
}
