package org.achartengine.renderer;

/**
 * Replacement for the charting library's series renderer: the colour of one slice.
 */
public class SimpleSeriesRenderer {
	/**
	 * Starts at 0 (transparent) in this stub, unlike the library's default blue.
	 */
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
