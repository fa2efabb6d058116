package com.prilanor.engine;

public class MathHelper
{
	public static float Min(float a, float b)
	{
		return a < b ? a : b;
	}

	public static float Max(float a, float b)
	{
		return a > b ? a : b;
	}

	/**
	 * True when the two boxes overlap; boxes that only touch at an edge do not.
	 */
	public static boolean collision2D(float x1, float y1, float width1, float height1,
			float x2, float y2, float width2, float height2)
	{
		return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
	}

	public static float toRadians(float degrees)
	{
		return (float) Math.toRadians(degrees);
	}
}
