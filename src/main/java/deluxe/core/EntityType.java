/*
 * Two entity kinds, Timetable and None, with no further data.
 */
package deluxe.core;

public enum EntityType {
		
		Timetable, None;
	
	
}
