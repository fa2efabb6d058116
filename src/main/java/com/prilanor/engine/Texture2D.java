package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture in game coordinates: Width and Height are its size in the game, whatever the scale of
 * its bitmap. image is what SpriteBatch draws; a texture loaded in RAM only is drawn on through
 * drawString until loadBitMapInVRAM makes it the image.
 */
public class Texture2D
{
	public int Width;
	public int Height;
	public int halfWidth;
	public int halfHeight;

	Bitmap image;
	Bitmap ramImage;

	Texture2D(Bitmap bitmap, int width, int height, boolean inRAMOnly)
	{
		Width = width;
		Height = height;
		halfWidth = width / 2;
		halfHeight = height / 2;
		if(inRAMOnly)
			ramImage = bitmap;
		else
			image = bitmap;
	}

	/**
	 * Writes the lines of text with their top at y, one font spacing apart.
	 */
	public void drawString(String text, float x, float y, Paint paint)
	{
		Canvas canvas = new Canvas(ramImage);
		float scale = ramImage.getWidth() / (float) Width;
		canvas.scale(scale, scale);
		float baseline = y - paint.ascent();
		for(String line : text.split("\n"))
		{
			canvas.drawText(line, x, baseline, paint);
			baseline += paint.getFontSpacing();
		}
	}

	public void loadBitMapInVRAM(boolean releaseRAM)
	{
		image = ramImage;
		if(releaseRAM)
			ramImage = null;
	}
}
