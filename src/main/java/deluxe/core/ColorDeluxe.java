package deluxe.core;

import android.graphics.Color;

/**
 * Wraps a color and some frequently used operations on it.
 */
public class ColorDeluxe implements Comparable<ColorDeluxe> {
	/**
	 * hsv and color describe the same color; setColor is the only place that sets both together.
	 */
	float[] hsv = new float[3];
	int color = 0;

	/**
	 * Instantiate this color object. Note that the exact color is kept in both notations.
	 * 
	 * @param color
	 *            red, blue, green value of color to use
	 */
	public ColorDeluxe(int color) {
		setColor(color);
	}

	/**
	 * Parses given hex string as color
	 * 
	 * @param hexString
	 */
	public ColorDeluxe(String hexString) {
		setColor(Color.parseColor(hexString));
	}

	private void setColor(int color) {
		this.color = color;
		Color.colorToHSV(color, hsv);
	}

	/**
	 * @return RGB-representation of this color (as int)
	 */
	public int getInt() {
		// Rebuilt from hsv rather than color, so edits made through getHSV show up here; the
		// result is always fully opaque.
		return Color.HSVToColor(hsv);
	}

	/**
	 * Returns the internal array, so writes change getInt and compareTo but not
	 * getForegroundColor, which reads color.
	 */
	public float[] getHSV() {
		return hsv;
	}

	/**
	 * @return white for dark colors, black for bright colors
	 */
	public int getForegroundColor() {

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// perceived brightness of the color
		double brightness = Math.sqrt(.241 * r * r + .691 * g * g + .068 * b * b);

		// 125 is on the 0..255 scale; pure blue gives about 66, so it gets white text.
		return brightness < 125 ? Color.WHITE : Color.BLACK;
	}

	@Override
	public int compareTo(ColorDeluxe another) {
		// Orders by hue, then saturation, then value.
		int c =  Double.compare(hsv[0], another.hsv[0]);

		if (c==0)
			c = Double.compare(hsv[1], another.hsv[1]);

		if (c==0)
			c = Double.compare(hsv[2], another.hsv[2]);

		return c;
	}
}
