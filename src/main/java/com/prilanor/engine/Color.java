package com.prilanor.engine;

/**
 * Premultiplied colour with 0..255 channels, as in XNA: a tint fades by setting R = G = B = A.
 */
public class Color
{
	public static final Color White = new Color(255, 255, 255, 255);
	public static final Color Black = new Color(0, 0, 0, 255);

	public int R;
	public int G;
	public int B;
	public int A;

	public Color(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public Color(Color source)
	{
		copyColorFrom(source);
	}

	public void copyColorFrom(Color source)
	{
		R = source.R;
		G = source.G;
		B = source.B;
		A = source.A;
	}

	/**
	 * Takes each channel of other that is lower than this one's, so a fading scene colour caps
	 * the tint.
	 */
	public void copyColorIfLighter(Color other)
	{
		if(other.R < R) R = other.R;
		if(other.G < G) G = other.G;
		if(other.B < B) B = other.B;
		if(other.A < A) A = other.A;
	}
}
