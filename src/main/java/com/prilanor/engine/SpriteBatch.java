package com.prilanor.engine;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws textures and text onto the game view's Canvas in game coordinates; the view scales them
 * to the screen. Canvas draws at once, so Draw works with or without Begin, and Begin only sets
 * the blending until End.
 */
public class SpriteBatch
{
	Canvas canvas;
	BlendState blendState = BlendState.AlphaBlend;
	Paint paint = new Paint();
	PorterDuffXfermode additive = new PorterDuffXfermode(PorterDuff.Mode.ADD);
	Rect source = new Rect();
	RectF destination = new RectF();

	public void Begin()
	{
		blendState = BlendState.AlphaBlend;
	}

	public void Begin(SpriteSortMode sortMode, BlendState blendState)
	{
		this.blendState = blendState;
	}

	public void End()
	{
		blendState = BlendState.AlphaBlend;
	}

	public void Draw(Texture2D texture, Vector2 position, Color color)
	{
		Draw(texture, position, null, color, 0, Vector2.Zero, 1, SpriteEffects.None, 0);
	}

	public void Draw(Texture2D texture, Rectangle destinationRectangle, Color color)
	{
		Draw(texture, destinationRectangle, null, color, 0, Vector2.Zero, SpriteEffects.None, 0);
	}

	/**
	 * The origin, in texture pixels, lands on position; scale and rotation turn around it.
	 */
	public void Draw(Texture2D texture, Vector2 position, Rectangle sourceRectangle, Color color,
			float rotation, Vector2 origin, float scale, int effects, float layerDepth)
	{
		drawTexture(texture, sourceRectangle, color, position.X, position.Y, rotation, origin, scale, scale);
	}

	/**
	 * The source is stretched over the rectangle's size, and the origin lands on its corner.
	 */
	public void Draw(Texture2D texture, Rectangle destinationRectangle, Rectangle sourceRectangle,
			Color color, float rotation, Vector2 origin, int effects, float layerDepth)
	{
		float width = sourceRectangle == null ? texture.Width : sourceRectangle.Width;
		float height = sourceRectangle == null ? texture.Height : sourceRectangle.Height;
		drawTexture(texture, sourceRectangle, color, destinationRectangle.X, destinationRectangle.Y, rotation, origin,
				destinationRectangle.Width / width, destinationRectangle.Height / height);
	}

	void drawTexture(Texture2D texture, Rectangle sourceRectangle, Color color, float x, float y,
			float rotation, Vector2 origin, float scaleX, float scaleY)
	{
		Rect bitmapSource = null;
		float width = texture.Width;
		float height = texture.Height;
		if(sourceRectangle != null)
		{
			float toBitmap = texture.image.getWidth() / width;
			source.set(Math.round(sourceRectangle.X * toBitmap), Math.round(sourceRectangle.Y * toBitmap),
					Math.round((sourceRectangle.X + sourceRectangle.Width) * toBitmap),
					Math.round((sourceRectangle.Y + sourceRectangle.Height) * toBitmap));
			bitmapSource = source;
			width = sourceRectangle.Width;
			height = sourceRectangle.Height;
		}
		paint.setAlpha(color.A);
		paint.setColorFilter(color.R == color.A && color.G == color.A && color.B == color.A ? null
				: new LightingColorFilter(android.graphics.Color.rgb(straight(color.R, color.A), straight(color.G, color.A), straight(color.B, color.A)), 0));
		paint.setXfermode(blendState == BlendState.Additive ? additive : null);
		paint.setFilterBitmap(!GameActivity.pixelPerfect);
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate((float) Math.toDegrees(rotation));
		canvas.scale(scaleX, scaleY);
		destination.set(-origin.X, -origin.Y, width - origin.X, height - origin.Y);
		canvas.drawBitmap(texture.image, bitmapSource, destination, paint);
		canvas.restore();
	}

	/**
	 * The straight channel of a premultiplied one.
	 */
	static int straight(int channel, int alpha)
	{
		return alpha == 0 ? 0 : Math.min(255, channel * 255 / alpha);
	}

	/**
	 * The text's top left lands on position.
	 */
	public void DrawString(SpriteFont font, String text, Vector2 position, Color color)
	{
		Paint textPaint = font.paint;
		textPaint.setTextSize(font.Height);
		textPaint.setColor(android.graphics.Color.argb(color.A, straight(color.R, color.A), straight(color.G, color.A), straight(color.B, color.A)));
		textPaint.setXfermode(blendState == BlendState.Additive ? additive : null);
		canvas.drawText(text, position.X, position.Y - textPaint.ascent(), textPaint);
	}
}
