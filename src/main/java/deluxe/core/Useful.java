package deluxe.core;

import java.util.Random;

public final class Useful {

	/**
	 * Padd a 0 to number smaller than 10
	 * @param c
	 * @return
	 */
	public static String pad(int c)
	{
	    // Values 0..9 get a leading zero, so 7 becomes "07".
	    return c>=10? String.valueOf(c) : "0"+String.valueOf(c);
	}
	
	public static String createTimeString(int time) {
		// Minutes since midnight to "HH:MM"; 845 gives "14:05".
		return pad(time / Constants.ONE_HOUR_IN_MINUTES) +":"+ pad(time % Constants.ONE_HOUR_IN_MINUTES);
	}

	/**
	 * Returns any color with alpha == FF (i.e. fully opaque)
	 * @return
	 */
	public static final int getRandomColorWithoutAlpha() {
		final Random r = new Random();
		// The bound is exclusive, so RGB goes up to 0xFFFFFE; adding 0xFF000000 sets the alpha
		// byte without touching the lower 24 bits.
		return r.nextInt(0x00FFFFFF) + 0xFF000000;
	}
}
