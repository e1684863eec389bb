package deluxe.timetable.main.datastructure;

/**
 * The orders a sortable list offers in its sort dialog.
 */
public enum Sortable {
	DATE, NAME, PRIORITY
}
