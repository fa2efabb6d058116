/*
 * Keeps an anti-aliased Paint whose typeface comes from a copy of the font in the cache folder.
 * MeasureString and SpriteBatch.DrawString both set its size to Height first.
 */
package com.prilanor.engine;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;

/**
 * A TrueType font (name.ttf) drawn Height game pixels high.
 */
public class SpriteFont
{
	public int Height = 40;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static SpriteFont loadSpriteFont(Context context, ContentManager Content, String name)
	{
		SpriteFont font = new SpriteFont();
		try
		{
			font.paint.setTypeface(Typeface.createFromFile(Content.cacheFile(name + ".ttf")));
		}
		catch(IOException e)
		{
			// A missing font file fails the load outright.
			throw new RuntimeException(e);
		}
		return font;
	}

	public Vector2 MeasureString(String text)
	{
		paint.setTextSize(Height);
		return new Vector2(paint.measureText(text), Height);
	}
}
