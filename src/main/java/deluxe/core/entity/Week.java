/*
 * Stores which weeks of a repeating two- or four-week cycle (A to D) an entry applies to. It keeps
 * two forms that are filled from each other: a boolean array, and an int bitmask where bit i means
 * week i. `agreesTo` checks a requested week against the mask, and `toString` lists the letters
 * that match.
 */
package deluxe.core.entity;

public class Week {

	/**
	 * A mask of 0 is treated by `agreesTo` as matching every week.
	 */
	public static final int WeekALL = 0;

	public static final int A = 1;
	public static final int B = 1<<1;
	public static final int C = 1<<2;
	public static final int D = 1<<3;
	
	/**
	 * Single-week query arrays to pass to `agreesTo`.
	 */
	public static final boolean[] WeekA = {true,false,false,false};
	public static final boolean[] WeekB = {false,true,false,false};
	public static final boolean[] WeekC = {false,false,true,false};
	public static final boolean[] WeekD = {false,false,false,true};
	
	
	
	boolean[] boolWeekArray;
	private int week;
	private int numWeeks;

	/**
	 * Will calculate itself as integer
	 * 
	 * @param bools
	 * @param numWeeks
	 *            2 or 4 allowed
	 */
	public Week(boolean[] bools, int numWeeks) {
		this.numWeeks = numWeeks;
		set(bools);
	}

	public Week(int input, int numWeeks) {
		this.numWeeks = numWeeks;
		this.week = input;
		boolWeekArray = new boolean[numWeeks];
		for (int i = 0; i < boolWeekArray.length; i++) {
			// For example, input 5 with four weeks gives {true, false, true, false}.
			boolWeekArray[i] = ((1 << i) & input) != 0;
		}
	}

	public int set(boolean[] bools) {
		// Keeps a reference to the caller's array rather than copying it.
		this.boolWeekArray = bools;
		week = toInt();
		return week;
	}

	/**
	 * Calculates and returns an integer Value depending on the weeks and asigns
	 * it to week
	 * 
	 * @return integer for Database
	 */
	private int toInt() {
		week = 0;
		for (int i = 0; i < boolWeekArray.length; i++) {
			if (boolWeekArray[i]) {
				// For example, {false, true, true, false} gives 2 + 4 = 6.
				week += 1 << i;
			}
		}
		return week;
	}

	public int getInt() {
		return week;
	}

	public boolean[] getBool() {
		return boolWeekArray;
	}

	
	public boolean agreesTo(boolean[] bs) {
		boolean agrees = true;
		// If the mask is nonzero, every true entry of `bs` must have its bit set. For example,
		// mask 6 with `WeekA` fails because bit 0 is clear.
		if (getInt() > 0) {
			for (int i = 0; i < bs.length; i++) {
				if (bs[i] && (week & 1L<<i)==0) {
					agrees = false;
				}
			}
		}
		return agrees;
	}
	
	
	

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		if (agreesTo(WeekA))
			s.append("A");
		if (agreesTo(WeekB))
			s.append("B");
		// Letters C and D are shown only for four-week cycles, so a mask of 0 prints "AB" or
		// "ABCD".
		if (numWeeks == 4) {
			if (agreesTo(WeekC))
				s.append("C");
			if (agreesTo(WeekD))
				s.append("D");
		}

		return s.toString();
	}

}
