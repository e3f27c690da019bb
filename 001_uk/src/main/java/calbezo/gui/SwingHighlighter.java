package calbezo.gui;

import java.awt.Color;

/**
 * Hands out highlight colours that differ from the ones before: the hue steps round the colour
 * circle by the golden ratio, at a fixed saturation and brightness.
 */
public class SwingHighlighter {

	private static final float GOLDEN_RATIO = 0.618034f;

	private static float sharedHue = 0f;

	private final float saturation;
	private final float brightness;
	private float hue = 0f;

	public SwingHighlighter(float saturation, float brightness) {
		this.saturation = saturation;
		this.brightness = brightness;
	}

	public Color getNextColor() {
		Color color = Color.getHSBColor(hue, saturation, brightness);
		hue = (hue + GOLDEN_RATIO) % 1f;
		return color;
	}

	public static synchronized Color getNextColor(float saturation, float brightness) {
		Color color = Color.getHSBColor(sharedHue, saturation, brightness);
		sharedHue = (sharedHue + GOLDEN_RATIO) % 1f;
		return color;
	}
}
