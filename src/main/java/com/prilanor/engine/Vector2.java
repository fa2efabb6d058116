package com.prilanor.engine;

/**
 * Two-component float vector, as in XNA.
 */
public class Vector2
{
	public static final Vector2 Zero = new Vector2(0, 0);

	public float X;
	public float Y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		X = x;
		Y = y;
	}

	/**
	 * result = a - b.
	 */
	public static void Sub(Vector2 a, Vector2 b, Vector2 result)
	{
		result.X = a.X - b.X;
		result.Y = a.Y - b.Y;
	}

	/**
	 * Scales to length 1. A zero vector stays zero.
	 */
	public void Normalize()
	{
		float length = (float) Math.sqrt(X * X + Y * Y);
		if(length > 0)
		{
			X /= length;
			Y /= length;
		}
	}

	public void Mul(float factor)
	{
		X *= factor;
		Y *= factor;
	}

	public void copyFromVector(Vector2 source)
	{
		X = source.X;
		Y = source.Y;
	}
}
