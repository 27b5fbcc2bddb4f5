package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.graphics.Color;

/**
 * Colour factories. Each call returns a new Color, so callers may change it.
 * Hues are in degrees: 0 red, 60 yellow, 120 green, 210 blue, 300 magenta.
 */
public class ColorUtil
{

	public static Color gray(float value, float alpha)
	{
		return new Color(value, value, value, alpha);
	}

	public static Color gray(float value)
	{
		return gray(value, 1f);
	}

	/** Grey from a percentage of white. */
	public static Color grey(int percent)
	{
		return gray(percent / 100f);
	}

	public static Color grayAlpha(float value, float alpha)
	{
		return gray(value, alpha);
	}

	public static Color tone(float value, float alpha)
	{
		return gray(value, alpha);
	}

	public static Color dim(float value)
	{
		return gray(value);
	}

	public static Color hue(float degrees, float alpha)
	{
		return new Color(1f, 1f, 1f, alpha).fromHsv(degrees % 360, 1f, 1f);
	}

	public static Color hue(float degrees)
	{
		return hue(degrees, 1f);
	}

	public static Color fromHue(int degrees)
	{
		return hue(degrees);
	}

	public static Color fromDegrees(int degrees)
	{
		return hue(degrees);
	}

	/** Hue as a fraction of the full circle. */
	public static Color fromFraction(float fraction)
	{
		return hue(fraction * 360);
	}

	public static Color neutral()
	{
		return gray(1f);
	}

	public static Color defaultColor()
	{
		return neutral();
	}

	public static Color markColor()
	{
		return hue(0, 0.5f);
	}

	public static Color highlight()
	{
		return hue(60);
	}

	public static Color debugColor()
	{
		return highlight();
	}

	public static Color accent()
	{
		return fromFraction(0.5555556f);
	}
}
